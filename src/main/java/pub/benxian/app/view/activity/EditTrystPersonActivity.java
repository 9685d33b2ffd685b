/*
 * Shows the invitees passed in the "persons" extra as a list the user can toggle, then hands the
 * ones still chosen back to the caller. initView parses the extra, marks every person selected and
 * binds the array to the adapter; clickItem flips a person's isSelect; the button's checkData
 * copies the chosen people into a new array, puts it in the "selectArray" extra with result code
 * 1004 and finishes.
 */
package pub.benxian.app.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import pub.benxian.app.R;
import pub.benxian.app.adapter.AddTrystPersonAdapter;
import pub.benxian.app.widget.navigation.NavigationSysColorView;
import pub.benxian.app.widget.navigation.NavigationWitColorView;
import pub.benxian.core.base.BaseActivity;
import pub.benxian.core.ui.xlistview.XListView;

public class EditTrystPersonActivity extends BaseActivity implements View.OnClickListener, AddTrystPersonAdapter.OnAddTrystPersonAdapterListener {

    private NavigationWitColorView edit_person_bar;
    private ImageView edit_person_empty;
    private XListView edit_person_list;
    private AddTrystPersonAdapter adapter;
    /**
     * The parsed invitees, each given an "isSelect" flag; the adapter shows this same array and
     * checkData reads it.
     */
    private JSONArray persons;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_tryst_person);
        initView();
    }

    private void initView() {
        // When the extra holds no array the list starts empty and the empty image shows.
        persons = JSONArray.parseArray(getIntent().getStringExtra("persons"));
        if (persons == null) {
            persons = new JSONArray();
        } else {
            for (int i = 0; i < persons.size(); i++) {
                // Every person starts selected, so confirming without taps returns them all.
                persons.getJSONObject(i).put("isSelect", true);
            }
        }
        edit_person_bar = (NavigationWitColorView) findViewById(R.id.edit_person_bar);
        edit_person_bar.setTitle("被约方");
        edit_person_bar.setClickCallback(new NavigationSysColorView.ClickCallback() {
            @Override
            public void onBackClick() {
                finish();
            }

            @Override
            public void onRightClick() {

            }
        });

        edit_person_empty = (ImageView) findViewById(R.id.edit_person_empty);
        edit_person_list = (XListView) findViewById(R.id.edit_person_list);
        // All persons arrive at once, so pull to refresh and load more are off.
        edit_person_list.setPullLoadEnable(false);
        edit_person_list.setPullRefreshEnable(false);
        edit_person_list.setFooterDividersEnabled(false);
        edit_person_list.setEmptyView(edit_person_empty);
        adapter = new AddTrystPersonAdapter(persons, activity, false);
        adapter.setOnAddTrystPersonAdapterListener(this);
        edit_person_list.setAdapter(adapter);

        findViewById(R.id.edit_person_btn).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.edit_person_btn:
                checkData();
                break;
        }
    }

    @Override
    public void clickItem(int position) {
        // Toggles the tapped person, then passes the same array back to the adapter to redraw.
        if (persons.getJSONObject(position).getBoolean("isSelect")) {
            persons.getJSONObject(position).put("isSelect", false);
        } else {
            persons.getJSONObject(position).put("isSelect", true);
        }
        adapter.setDatas(persons);
    }

    /**
     * Only selected persons are copied; "inviteeImg" is renamed to "inviteeHeadImageUrl", the
     * other fields keep their names, and with nothing selected an empty array is still returned.
     */
    private void checkData() {
        JSONArray array = new JSONArray();
        for (int i = 0; i < persons.size(); i++) {
            if (persons.getJSONObject(i).getBoolean("isSelect")) {
                JSONObject object = new JSONObject();
                object.put("inviteeId", persons.getJSONObject(i).getString("inviteeId"));
                object.put("inviteeName", persons.getJSONObject(i).getString("inviteeName"));
                object.put("inviteeHeadImageUrl", persons.getJSONObject(i).getString("inviteeImg"));
                object.put("searchFriendType", persons.getJSONObject(i).getString("searchFriendType"));
                object.put("searchFriendTheme", persons.getJSONObject(i).getString("searchFriendTheme"));
                object.put("introduce", persons.getJSONObject(i).getString("introduce"));
                array.add(object);
            }
        }
        // Reuses the launching intent, so its extras, "persons" included, come back along with
        // "selectArray".
        Intent intent = getIntent();
        intent.putExtra("selectArray", array.toString());
        setResult(1004, intent);
        finish();
    }
}
