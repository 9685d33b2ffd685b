package pub.benxian.app.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.yalantis.ucrop.UCrop;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import pub.benxian.app.AppTest;
import pub.benxian.app.R;
import pub.benxian.app.view.activity.BaseInfoActivity;
import pub.benxian.app.view.activity.ConditionActivity;
import pub.benxian.app.view.activity.IntroduceActivity;
import pub.benxian.app.view.activity.PerfectInfoActivity;
import pub.benxian.app.view.activity.PersonalInfoActivity;
import pub.benxian.app.view.activity.RegisterInfoActivity;
import pub.benxian.core.ui.picker.WheelView;
import pub.benxian.app.widget.navigation.NavigationWitColorView;
import pub.benxian.core.util.storage.BenXianPreferences;

/** Issue 13, job 5: completing and editing the profile. */
public class ProfileJobsTest extends AppTest {

    @Test
    public void aNewMemberCompletesTheProfileWithNameGenderAndIntroduction() {
        signIn("13813000051");
        PerfectInfoActivity perfect = Robolectric.buildActivity(PerfectInfoActivity.class).setup().get();
        RadioButton woman = perfect.findViewById(R.id.base_info_woman_rb);
        idleUntil(() -> perfect.findViewById(R.id.base_info_man_rb).isEnabled() && field(perfect, "model") != null);
        type(perfect, R.id.base_info_name_et, "春花");
        click(perfect.findViewById(R.id.tv_keep));
        assertEquals("请选择性别", ShadowToast.getTextOfLatestToast());

        woman.setChecked(true);
        type(perfect, R.id.introduce_et, "爱看电影");
        sleep(1500); // a second save is taken 2 s after the first
        click(perfect.findViewById(R.id.tv_keep));
        idleUntil(perfect::isFinishing);
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());

        PersonalInfoActivity personal = Robolectric.buildActivity(PersonalInfoActivity.class).setup().get();
        idleUntil(() -> "春花".contentEquals(((TextView) personal.findViewById(R.id.person_nike_name)).getText()));
        IntroduceActivity introduce = Robolectric.buildActivity(IntroduceActivity.class).setup().get();
        idleUntil(() -> "爱看电影".contentEquals(((TextView) introduce.findViewById(R.id.introduce_et)).getText()));
    }

    @Test
    public void baseInfoIsSavedAndReadBackRefusingAFilteredNickname() {
        signIn("13813000052");
        BaseInfoActivity edit = Robolectric.buildActivity(BaseInfoActivity.class).setup().get();
        idleUntil(() -> field(edit, "model") != null);
        type(edit, R.id.base_info_name_et, "赌博达人");
        right(edit, R.id.base_info_bar);
        assertEquals("昵称中包含赌博敏感词", ShadowToast.getTextOfLatestToast());

        type(edit, R.id.base_info_name_et, "秋月");
        ((RadioButton) edit.findViewById(R.id.base_info_man_rb)).setChecked(true);
        type(edit, R.id.base_info_height_et, "175");
        type(edit, R.id.base_info_weight_et, "65");
        click(edit.findViewById(R.id.base_info_education_layout));
        PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        View content = pop.getContentView();
        content.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
        content.layout(0, 0, content.getMeasuredWidth(), content.getMeasuredHeight());
        WheelView wheel = content.findViewById(R.id.test_wheelView);
        String second = ((TextView) ((ViewGroup) wheel.getChildAt(0)).getChildAt(3)).getText().toString();
        idleFor(10);
        wheel.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        wheel.scrollTo(0, 2 * (int) (40 * edit.getResources().getDisplayMetrics().density));
        idleFor(300);
        pop.getContentView().findViewById(R.id.pop_wheel_sure).performClick();
        assertEquals(second, ((TextView) edit.findViewById(R.id.base_info_education_tv)).getText().toString());
        right(edit, R.id.base_info_bar);
        idleUntil(edit::isFinishing);
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());

        BaseInfoActivity again = Robolectric.buildActivity(BaseInfoActivity.class).setup().get();
        idleUntil(() -> "175".contentEquals(((TextView) again.findViewById(R.id.base_info_height_et)).getText()));
        String shown = texts(again);
        assertTrue(shown, shown.contains("秋月\n") && shown.contains("65\n") && shown.contains(second + "\n"));
        assertTrue(((RadioButton) again.findViewById(R.id.base_info_man_rb)).isChecked());
    }

    private static void right(Activity activity, int bar) {
        View view = activity.findViewById(bar);
        click(view.findViewById(view instanceof NavigationWitColorView ? R.id.navigation_wit_right : R.id.navigation_right));
    }

    private static Object field(Object target, String name) {
        try {
            java.lang.reflect.Field f = target.getClass().getDeclaredField(name);
            f.setAccessible(true);
            return f.get(target);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    /** A tap, after the 500 ms the screens' debounce wants between taps. */
    private static void click(View view) {
        sleep(510);
        view.performClick();
    }
}
