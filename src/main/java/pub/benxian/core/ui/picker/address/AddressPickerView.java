/*
 * Reads the region list from the assets once at construction and drives two wheels from it: the
 * province wheel lists every entry's name, and choosing a province refills the city wheel with
 * that entry's city array and resets the city to the first. province and city hold the indices
 * last reported by the wheels and start at 0. The confirm button looks both up in the parsed array
 * and passes them to the listener; cancel only notifies it.
 */
package pub.benxian.core.ui.picker.address;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import pub.benxian.app.R;
import pub.benxian.core.ui.picker.WheelView;

/**
 * Picks a province and one of its cities from the region file shipped in the assets
 * (core_region.json: [{"name": province, "city": [names]}]).
 */
public class AddressPickerView extends LinearLayout {

    private final JSONArray regions;
    private final WheelView cityWheel;
    private int province;
    private int city;
    private OnAddressPickerSureListener listener;

    public AddressPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setBackgroundColor(Color.WHITE);
        LayoutInflater.from(context).inflate(R.layout.core_address_picker, this);
        // A missing or unreadable asset makes read throw IllegalStateException, so construction
        // fails rather than showing empty wheels.
        regions = JSONArray.parseArray(read(context));
        List<String> provinces = new ArrayList<>();
        for (int i = 0; i < regions.size(); i++) provinces.add(regions.getJSONObject(i).getString("name"));
        WheelView provinceWheel = (WheelView) findViewById(R.id.core_address_province);
        provinceWheel.setItems(provinces);
        provinceWheel.setOnWheelViewListener(new WheelView.OnWheelViewListener() {
            @Override
            public void onSelected(int selectedIndex, String item) {
                province = selectedIndex;
                showCities();
            }
        });
        cityWheel = (WheelView) findViewById(R.id.core_address_city);
        cityWheel.setOnWheelViewListener(new WheelView.OnWheelViewListener() {
            @Override
            public void onSelected(int selectedIndex, String item) {
                city = selectedIndex;
            }
        });
        // Fills the city wheel for province 0 before any choice is made; this needs cityWheel
        // assigned above.
        showCities();
        findViewById(R.id.core_address_cancel).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) listener.onCancle(false);
            }
        });
        findViewById(R.id.core_address_sure).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                JSONObject region = regions.getJSONObject(province);
                String cityName = region.getJSONArray("city").getString(city);
                // The full address joins the two names with no separator, so province "A" and city
                // "B" give "AB".
                if (listener != null) listener.onSureClick(region.getString("name") + cityName, cityName);
            }
        });
    }

    public void setOnAddressPickerSure(OnAddressPickerSureListener listener) {
        this.listener = listener;
    }

    private void showCities() {
        // The reset comes before the refill, so the index always points into the new, possibly
        // shorter city list, even if the user confirms without touching the city wheel.
        city = 0;
        cityWheel.setSeletion(0);
        cityWheel.setItems(regions.getJSONObject(province).getJSONArray("city").toJavaList(String.class));
    }

    private static String read(Context context) {
        try (InputStream in = context.getAssets().open("core_region.json")) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            // read returns -1 at end of stream, which ends the loop; all bytes are gathered before
            // decoding, so a multibyte UTF-8 character split across two buffers stays whole.
            for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
            return out.toString("UTF-8");
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public interface OnAddressPickerSureListener {
        /** address: province and city; city: the city alone. */
        void onSureClick(String address, String city);

        void onCancle(boolean isTokenInvald);
    }
}
