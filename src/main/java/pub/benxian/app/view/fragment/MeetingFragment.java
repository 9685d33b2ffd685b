/*
 * Hosts a tabbed screen whose six child fragments share one container, fg_meeting_content.
 * onCreateView inflates the layout, wires the navigation bar and every click listener in initView,
 * then places a TrystSendFragment through showDefaultFragment. Each tab click goes through onClick
 * to a clickXxxLayout method. That method recolors the six labels, toggles the six indicator
 * images, hides every other child, and either adds its own fragment on first use or shows the
 * cached one. The send button opens either an agreement screen or the send screen, depending on a
 * stored preference, and onActivityResult continues the agreement path.
 */
package pub.benxian.app.view.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import pub.benxian.app.R;
import pub.benxian.app.view.activity.FirstAgreementActivity;
import pub.benxian.app.view.activity.SendTrystActivity;
import pub.benxian.app.view.activity.TrystCountActivity;
import pub.benxian.app.widget.navigation.NavigationSysColorView;
import pub.benxian.app.base.DataConstants;
import pub.benxian.core.base.BaseFragment;
import pub.benxian.core.util.storage.BenXianPreferences;

/**
 * Implements View.OnClickListener itself, so one onClick switch serves every tab layout and the
 * send button registered in initView.
 */
public class MeetingFragment extends BaseFragment implements View.OnClickListener {

    private View mContentView;
    private NavigationSysColorView fg_meeting_bar;
    /**
     * Indicator images, one under each tab; after any tab click exactly one is VISIBLE and the
     * rest are INVISIBLE, which keeps their layout space so the tab row does not shift.
     */
    private ImageView fg_meeting_all_img, fg_meeting_send_img, fg_meeting_receive_img,
            fg_meeting_start_img, fg_meeting_end_img, fg_meeting_refuse_img;
    /**
     * Tab labels; the selected tab's label is set to "#ffc9bf" and all others to "#8b8b8b" by each
     * click handler.
     */
    private TextView fg_meeting_all_text, fg_meeting_send_text, fg_meeting_receive_text,
            fg_meeting_start_text, fg_meeting_end_text, fg_meeting_refuse_text;

    /**
     * Child fragment manager, assigned only in showDefaultFragment; every click handler calls
     * fm.beginTransaction, so they rely on onCreateView having run first.
     */
    private FragmentManager fm;
    /**
     * Cached child fragments, one per tab. Each stays null until its tab is first clicked and is
     * then reused through hide/show, so a child keeps its state across tab switches; sendFragment
     * is created up front by showDefaultFragment.
     */
    private TrystAllFragment allFragment;
    private TrystSendFragment sendFragment;
    private TrystReceiveFragment receiveFragment;
    private TrystStartFragment startFragment;
    private TrystEndFragment endFragment;
    private TrystRefuseFragment refuseFragment;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // context is a field inherited from BaseFragment; it is set here from the host activity
        // and later used to build the Intents in the bar callback, onClick and onActivityResult.
        context = getActivity();
        // attachToRoot is false because the fragment framework attaches the returned view to the
        // container itself.
        mContentView = inflater.inflate(R.layout.fragment_meeting, container, false);
        initView();
        // Must follow initView; it is where fm is assigned, which the click handlers depend on.
        showDefaultFragment();
        return mContentView;
    }

    private void initView() {
        fg_meeting_bar = mContentView.findViewById(R.id.fg_meeting_bar);
        fg_meeting_bar.setTitle("约会");
        // The back view is hidden and onBackClick is left empty, so only the right view of the bar
        // reacts to taps.
        fg_meeting_bar.getBackView().setVisibility(View.GONE);
        // The drawable goes in the left (start) slot of the right view, with no top, right or
        // bottom drawables.
        fg_meeting_bar.getRightView().setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.mipmap.meeting_right_img), null, null, null);
        fg_meeting_bar.setClickCallback(new NavigationSysColorView.ClickCallback() {
            @Override
            public void onRightClick() {
                // The right view opens TrystCountActivity.
                startActivity(new Intent(context, TrystCountActivity.class));
            }

            @Override
            public void onBackClick() {

            }
        });
        // Every id registered here is dispatched to onClick below by its view id.
        mContentView.findViewById(R.id.fg_meeting_send_btn).setOnClickListener(this);
        mContentView.findViewById(R.id.fg_meeting_all_layout).setOnClickListener(this);
        mContentView.findViewById(R.id.fg_meeting_send_layout).setOnClickListener(this);
        mContentView.findViewById(R.id.fg_meeting_receive_layout).setOnClickListener(this);
        mContentView.findViewById(R.id.fg_meeting_start_layout).setOnClickListener(this);
        mContentView.findViewById(R.id.fg_meeting_end_layout).setOnClickListener(this);
        mContentView.findViewById(R.id.fg_meeting_refuse_layout).setOnClickListener(this);
        fg_meeting_all_text = mContentView.findViewById(R.id.fg_meeting_all_text);
        fg_meeting_all_img = mContentView.findViewById(R.id.fg_meeting_all_img);
        fg_meeting_send_text = mContentView.findViewById(R.id.fg_meeting_send_text);
        fg_meeting_send_img = mContentView.findViewById(R.id.fg_meeting_send_img);
        fg_meeting_receive_text = mContentView.findViewById(R.id.fg_meeting_receive_text);
        fg_meeting_receive_img = mContentView.findViewById(R.id.fg_meeting_receive_img);
        fg_meeting_start_text = mContentView.findViewById(R.id.fg_meeting_start_text);
        fg_meeting_start_img = mContentView.findViewById(R.id.fg_meeting_start_img);
        fg_meeting_end_text = mContentView.findViewById(R.id.fg_meeting_end_text);
        fg_meeting_end_img = mContentView.findViewById(R.id.fg_meeting_end_img);
        fg_meeting_refuse_text = mContentView.findViewById(R.id.fg_meeting_refuse_text);
        fg_meeting_refuse_img = mContentView.findViewById(R.id.fg_meeting_refuse_img);
    }

    /**
     * The null check skips tabs that were never opened, since their fragment fields are still
     * null.
     */
    private void hideFragment(Fragment fragment, FragmentTransaction transaction) {
        if (fragment != null) {
            transaction.hide(fragment);
        }
    }

    /**
     * Creates sendFragment and the child manager; unlike the click handlers, it uses replace,
     * which removes whatever is already in the container before adding the send fragment.
     */
    private void showDefaultFragment() {
        sendFragment = new TrystSendFragment();
        fm = getChildFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        transaction.replace(R.id.fg_meeting_content, sendFragment);
        // commit only schedules the transaction; it runs later on the main thread.
        transaction.commit();

    }

    @Override
    public void onClick(View v) {
        // The switch matches view ids; an id not listed here does nothing.
        switch (v.getId()) {
            case R.id.fg_meeting_all_layout:
                clickAllLayout();
                break;
            case R.id.fg_meeting_send_layout:
                clickSendLayout();
                break;
            case R.id.fg_meeting_receive_layout:
                clickReceiveLayout();
                break;
            case R.id.fg_meeting_start_layout:
                clickStartLayout();
                break;
            case R.id.fg_meeting_end_layout:
                clickEndLayout();
                break;
            case R.id.fg_meeting_refuse_layout:
                clickRefuseLayout();
                break;
            case R.id.fg_meeting_send_btn:
                // When getFirstTyrst returns true, the agreement screen opens first, with the
                // title, a type of "2" and a page url. It is started for result with
                // DataConstants.REQUEST_CODE so onActivityResult can go on to the send screen;
                // otherwise SendTrystActivity opens directly.
                if (BenXianPreferences.getFirstTyrst()) {
                    startActivityForResult(new Intent(context, FirstAgreementActivity.class)
                            .putExtra("title", "约会协议")
                            .putExtra("type", "2")
                            .putExtra("url", "https://agreement.example/%E7%BA%A6%E4%BC%9A%E5%8D%8F%E8%AE%AE%E6%9D%A1%E6%AC%BE.html"), DataConstants.REQUEST_CODE);
                } else {
                    startActivity(new Intent(context, SendTrystActivity.class));
                }
                break;
        }
    }

    /**
     * All six clickXxxLayout methods build one transaction: hide the other five children, then add
     * or show their own. For example, after onCreateView only sendFragment exists. A first click
     * on All hides it, finds allFragment null, adds a new TrystAllFragment and commits, so two
     * children sit in the container and one is visible. A later click on Send hides allFragment
     * and shows the existing sendFragment without creating another.
     */
    private void clickAllLayout() {
        FragmentTransaction transaction = fm.beginTransaction();
        fg_meeting_all_img.setVisibility(View.VISIBLE);
        fg_meeting_send_img.setVisibility(View.INVISIBLE);
        fg_meeting_receive_img.setVisibility(View.INVISIBLE);
        fg_meeting_start_img.setVisibility(View.INVISIBLE);
        fg_meeting_end_img.setVisibility(View.INVISIBLE);
        fg_meeting_refuse_img.setVisibility(View.INVISIBLE);
        // Highlight color for the selected label; the other five are set to the unselected color.
        fg_meeting_all_text.setTextColor(Color.parseColor("#ffc9bf"));
        fg_meeting_send_text.setTextColor(Color.parseColor("#8b8b8b"));
        fg_meeting_receive_text.setTextColor(Color.parseColor("#8b8b8b"));
        fg_meeting_start_text.setTextColor(Color.parseColor("#8b8b8b"));
        fg_meeting_end_text.setTextColor(Color.parseColor("#8b8b8b"));
        fg_meeting_refuse_text.setTextColor(Color.parseColor("#8b8b8b"));

        // All hides are queued in the same transaction as the add or show, so they are applied
        // together at commit.
        hideFragment(sendFragment, transaction);
        hideFragment(receiveFragment, transaction);
        hideFragment(startFragment, transaction);
        hideFragment(endFragment, transaction);
        hideFragment(refuseFragment, transaction);

        // A null field means the fragment was never added, so it is added; otherwise it already
        // sits hidden in the container and only needs show.
        if (allFragment == null) {
            allFragment = new TrystAllFragment();
            transaction.add(R.id.fg_meeting_content, allFragment);
        } else {
            transaction.show(allFragment);
        }
        // Nothing queued above takes effect until this commit runs.
        transaction.commit();
    }

    /**
     * Same pattern for the send tab; because showDefaultFragment created sendFragment, the show
     * branch is the one normally taken.
     */
    private void clickSendLayout() {
        FragmentTransaction transaction = fm.beginTransaction();
        fg_meeting_all_img.setVisibility(View.INVISIBLE);
        fg_meeting_send_img.setVisibility(View.VISIBLE);
        fg_meeting_receive_img.setVisibility(View.INVISIBLE);
        fg_meeting_start_img.setVisibility(View.INVISIBLE);
        fg_meeting_end_img.setVisibility(View.INVISIBLE);
        fg_meeting_all_text.setTextColor(Color.parseColor("#8b8b8b"));
        fg_meeting_send_text.setTextColor(Color.parseColor("#ffc9bf"));
        fg_meeting_receive_text.setTextColor(Color.parseColor("#8b8b8b"));
        fg_meeting_start_text.setTextColor(Color.parseColor("#8b8b8b"));
        fg_meeting_end_text.setTextColor(Color.parseColor("#8b8b8b"));

        // The refuse indicator and label are reset here too; when a tab is added, every handler
        // must reset it or two tabs would look selected.
        fg_meeting_refuse_img.setVisibility(View.INVISIBLE);
        fg_meeting_refuse_text.setTextColor(Color.parseColor("#8b8b8b"));

        hideFragment(allFragment, transaction);
        hideFragment(receiveFragment, transaction);
        hideFragment(startFragment, transaction);
        hideFragment(endFragment, transaction);
        hideFragment(refuseFragment, transaction);

        // Reached with null only if sendFragment was cleared; the default path leaves it set.
        if (sendFragment == null) {
            sendFragment = new TrystSendFragment();
            transaction.add(R.id.fg_meeting_content, sendFragment);
        } else {
            transaction.show(sendFragment);
        }
        transaction.commit();
    }

    /**
     * Same pattern for the receive tab, creating TrystReceiveFragment on first use.
     */
    private void clickReceiveLayout() {
        FragmentTransaction transaction = fm.beginTransaction();
        fg_meeting_all_img.setVisibility(View.INVISIBLE);
        fg_meeting_send_img.setVisibility(View.INVISIBLE);
        fg_meeting_receive_img.setVisibility(View.VISIBLE);
        fg_meeting_start_img.setVisibility(View.INVISIBLE);
        fg_meeting_end_img.setVisibility(View.INVISIBLE);
        fg_meeting_all_text.setTextColor(Color.parseColor("#8b8b8b"));
        fg_meeting_send_text.setTextColor(Color.parseColor("#8b8b8b"));
        fg_meeting_receive_text.setTextColor(Color.parseColor("#ffc9bf"));
        fg_meeting_start_text.setTextColor(Color.parseColor("#8b8b8b"));
        fg_meeting_end_text.setTextColor(Color.parseColor("#8b8b8b"));

        fg_meeting_refuse_img.setVisibility(View.INVISIBLE);
        fg_meeting_refuse_text.setTextColor(Color.parseColor("#8b8b8b"));

        hideFragment(allFragment, transaction);
        hideFragment(sendFragment, transaction);
        hideFragment(startFragment, transaction);
        hideFragment(endFragment, transaction);
        hideFragment(refuseFragment, transaction);

        if (receiveFragment == null) {
            receiveFragment = new TrystReceiveFragment();
            transaction.add(R.id.fg_meeting_content, receiveFragment);
        } else {
            transaction.show(receiveFragment);
        }
        transaction.commit();
    }

    /**
     * Same pattern for the start tab, creating TrystStartFragment on first use.
     */
    private void clickStartLayout() {
        FragmentTransaction transaction = fm.beginTransaction();
        fg_meeting_all_img.setVisibility(View.INVISIBLE);
        fg_meeting_send_img.setVisibility(View.INVISIBLE);
        fg_meeting_receive_img.setVisibility(View.INVISIBLE);
        fg_meeting_start_img.setVisibility(View.VISIBLE);
        fg_meeting_end_img.setVisibility(View.INVISIBLE);
        fg_meeting_all_text.setTextColor(Color.parseColor("#8b8b8b"));
        fg_meeting_send_text.setTextColor(Color.parseColor("#8b8b8b"));
        fg_meeting_receive_text.setTextColor(Color.parseColor("#8b8b8b"));
        fg_meeting_start_text.setTextColor(Color.parseColor("#ffc9bf"));
        fg_meeting_end_text.setTextColor(Color.parseColor("#8b8b8b"));
        fg_meeting_refuse_img.setVisibility(View.INVISIBLE);
        fg_meeting_refuse_text.setTextColor(Color.parseColor("#8b8b8b"));

        hideFragment(allFragment, transaction);
        hideFragment(receiveFragment, transaction);
        hideFragment(sendFragment, transaction);
        hideFragment(endFragment, transaction);
        hideFragment(refuseFragment, transaction);

        if (startFragment == null) {
            startFragment = new TrystStartFragment();
            transaction.add(R.id.fg_meeting_content, startFragment);
        } else {
            transaction.show(startFragment);
        }
        transaction.commit();
    }

    /**
     * Same pattern for the end tab, creating TrystEndFragment on first use.
     */
    private void clickEndLayout() {
        FragmentTransaction transaction = fm.beginTransaction();
        fg_meeting_all_img.setVisibility(View.INVISIBLE);
        fg_meeting_send_img.setVisibility(View.INVISIBLE);
        fg_meeting_receive_img.setVisibility(View.INVISIBLE);
        fg_meeting_start_img.setVisibility(View.INVISIBLE);
        fg_meeting_end_img.setVisibility(View.VISIBLE);
        fg_meeting_all_text.setTextColor(Color.parseColor("#8b8b8b"));
        fg_meeting_send_text.setTextColor(Color.parseColor("#8b8b8b"));
        fg_meeting_receive_text.setTextColor(Color.parseColor("#8b8b8b"));
        fg_meeting_start_text.setTextColor(Color.parseColor("#8b8b8b"));
        fg_meeting_end_text.setTextColor(Color.parseColor("#ffc9bf"));
        fg_meeting_refuse_img.setVisibility(View.INVISIBLE);
        fg_meeting_refuse_text.setTextColor(Color.parseColor("#8b8b8b"));

        hideFragment(allFragment, transaction);
        hideFragment(receiveFragment, transaction);
        hideFragment(startFragment, transaction);
        hideFragment(sendFragment, transaction);
        hideFragment(refuseFragment, transaction);

        if (endFragment == null) {
            endFragment = new TrystEndFragment();
            transaction.add(R.id.fg_meeting_content, endFragment);
        } else {
            transaction.show(endFragment);
        }
        transaction.commit();
    }

    /**
     * Same pattern for the refuse tab; setting its own indicator before the resets is harmless,
     * because each view gets exactly one value.
     */
    private void clickRefuseLayout() {
        FragmentTransaction transaction = fm.beginTransaction();
        fg_meeting_refuse_img.setVisibility(View.VISIBLE);
        fg_meeting_refuse_text.setTextColor(Color.parseColor("#ffc9bf"));

        fg_meeting_all_img.setVisibility(View.INVISIBLE);
        fg_meeting_send_img.setVisibility(View.INVISIBLE);
        fg_meeting_receive_img.setVisibility(View.INVISIBLE);
        fg_meeting_start_img.setVisibility(View.INVISIBLE);
        fg_meeting_end_img.setVisibility(View.INVISIBLE);
        fg_meeting_all_text.setTextColor(Color.parseColor("#8b8b8b"));
        fg_meeting_send_text.setTextColor(Color.parseColor("#8b8b8b"));
        fg_meeting_receive_text.setTextColor(Color.parseColor("#8b8b8b"));
        fg_meeting_start_text.setTextColor(Color.parseColor("#8b8b8b"));
        fg_meeting_end_text.setTextColor(Color.parseColor("#8b8b8b"));

        hideFragment(allFragment, transaction);
        hideFragment(receiveFragment, transaction);
        hideFragment(startFragment, transaction);
        hideFragment(sendFragment, transaction);
        hideFragment(endFragment, transaction);

        if (refuseFragment == null) {
            refuseFragment = new TrystRefuseFragment();
            transaction.add(R.id.fg_meeting_content, refuseFragment);
        } else {
            transaction.show(refuseFragment);
        }
        transaction.commit();
    }


    /**
     * Only a result for DataConstants.REQUEST_CODE with result code 1007 goes on to
     * SendTrystActivity; any other code, such as RESULT_CANCELED (0), leaves the screen as it is.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The super call keeps the base class's result handling before this check.
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == DataConstants.REQUEST_CODE) {
            if (resultCode == 1007) {
                startActivity(new Intent(context, SendTrystActivity.class));
            }
        }
    }

}
