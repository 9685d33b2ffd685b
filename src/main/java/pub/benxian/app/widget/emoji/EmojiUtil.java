/*
 * Maps bracketed text codes such as "[微笑]" to bundled face images and back. Two parallel arrays
 * are paired by index into one shared list of Emoji objects. handlerEmojiSetSpan scans text with a
 * regex and lays a 16dp ImageSpan over each code it finds in that list; both the EditText insert
 * path and the public parse path go through it. Deletion works the other way, removing a whole
 * trailing code in one step. Bitmap helpers decode resources at a reduced sample size and convert
 * dp to pixels.
 */
package pub.benxian.app.widget.emoji;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.view.KeyEvent;
import android.widget.EditText;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import pub.benxian.app.R;

public class EmojiUtil {

    /**
     * Image resources in display order. Entry i pairs with EmojiTextArray[i], so both arrays must
     * keep the same order and length, 66 each.
     */
    public static final int[] EmojiResArray = new int[]{R.mipmap.big_face_001, R.mipmap.big_face_002,
            R.mipmap.big_face_003, R.mipmap.big_face_004, R.mipmap.big_face_005, R.mipmap.big_face_006,
            R.mipmap.big_face_007, R.mipmap.big_face_008, R.mipmap.big_face_009, R.mipmap.big_face_010,
            R.mipmap.big_face_011, R.mipmap.big_face_012, R.mipmap.big_face_013, R.mipmap.big_face_014,
            R.mipmap.big_face_015, R.mipmap.big_face_016, R.mipmap.big_face_017, R.mipmap.big_face_018,
            R.mipmap.big_face_019, R.mipmap.big_face_020, R.mipmap.big_face_021, R.mipmap.big_face_022,
            R.mipmap.big_face_023, R.mipmap.big_face_024, R.mipmap.big_face_025, R.mipmap.big_face_026,
            R.mipmap.big_face_027, R.mipmap.big_face_028, R.mipmap.big_face_029, R.mipmap.big_face_030,
            R.mipmap.big_face_031, R.mipmap.big_face_032, R.mipmap.big_face_033, R.mipmap.big_face_034,
            R.mipmap.big_face_035, R.mipmap.big_face_036, R.mipmap.big_face_037, R.mipmap.big_face_038,
            R.mipmap.big_face_039, R.mipmap.big_face_040, R.mipmap.big_face_041, R.mipmap.big_face_042,
            R.mipmap.big_face_043, R.mipmap.big_face_044, R.mipmap.big_face_045, R.mipmap.big_face_046,
            R.mipmap.big_face_047, R.mipmap.big_face_048, R.mipmap.big_face_049, R.mipmap.big_face_050,
            R.mipmap.big_face_051, R.mipmap.big_face_052, R.mipmap.big_face_053, R.mipmap.big_face_054,
            R.mipmap.big_face_055, R.mipmap.big_face_056, R.mipmap.big_face_057, R.mipmap.big_face_058,
            R.mipmap.big_face_059, R.mipmap.big_face_060, R.mipmap.big_face_061, R.mipmap.big_face_062,
            R.mipmap.big_face_063, R.mipmap.big_face_064, R.mipmap.big_face_065, R.mipmap.big_face_066};

    /**
     * Text codes that are written into the message text. Each is a bracketed token with no
     * whitespace, which the pattern in handlerEmojiSetSpan matches. A bracketed token outside this
     * array stays plain text.
     */
    public static final String[] EmojiTextArray = new String[]{"[微笑]", "[呲牙]", "[眯眯眼]", "[偷笑]",
            "[可爱]", "[大笑]", "[流汗]", "[机灵]",
            "[吐舌头]", "[天使]", "[亲亲]", "[求抱抱]",
            "[爱心笑脸]", "[爱哭]", "[小星星]", "[嘘]",
            "[欢庆]", "[可怜]", "[酷]", "[思考]",
            "[晕]", "[皱眉头]", "[闷气]", "[流口水]",
            "[睡觉]", "[翻白眼]", "[呆]", "[财迷]",
            "[生气]", "[发冷]", "[恶魔]", "[爱心]",
            "[心碎]", "[嘴唇]", "[一箭穿心]", "[双爱心]",
            "[闭嘴]", "[发骚]", "[恶心]", "[受伤]",
            "[感冒]", "[发烧]", "[脑袋炸]", "[绿脸]",
            "[骂人]", "[惊恐]", "[求求]", "[便便]",
            "[放屁]", "[炸弹]", "[ok]", "[踩]",
            "[点赞]", "[故障]", "[握手]", "[ghost]",
            "[口红]", "[玫瑰]", "[生日蛋糕]", "[啤酒]",
            "[咖啡]", "[游戏]", "[凋谢玫瑰]", "[西瓜]",
            "[骰子]", "[100分]"};

    /**
     * Built once when the class loads and shared by every caller. handlerEmojiSetSpan reads this
     * field directly rather than through getEmojiList.
     */
    private static ArrayList<Emoji> emojiList = generateEmojis();

    /**
     * Returns the same shared list on every call and rebuilds it only if the field is null. Any
     * change a caller makes to the list changes what later parses match.
     */
    public static ArrayList<Emoji> getEmojiList(){
        if (emojiList == null){
            emojiList = generateEmojis();
        }
        return emojiList;
    }

    private static ArrayList<Emoji> generateEmojis(){
        ArrayList<Emoji> mList = new ArrayList<>();
        // The loop bound comes from the image array, so a text array shorter than it would throw
        // ArrayIndexOutOfBoundsException during class initialization.
        for(int i=0; i < EmojiResArray.length; i++){
            Emoji emoji = new Emoji();
            emoji.setImageUri(EmojiResArray[i]);
            emoji.setContent(EmojiTextArray[i]);
            mList.add(emoji);
        }
        return mList;
    }


    /**
     * Picks a decode divisor from bounds already read into options. When either side exceeds the
     * request, each side's ratio is rounded and the smaller one is used. For example, a 400x300
     * image requested at 100x100 gives ratios 4 and 3, so the result is 3. An image within the
     * request gives 1.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        // Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;
        if (height > reqHeight || width > reqWidth) {
            // Calculate ratios of height and width to requested height and width
            final int heightRatio = Math.round((float) height / (float) reqHeight);
            final int widthRatio = Math.round((float) width / (float) reqWidth);
            inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
        }

        return inSampleSize;
    }

    public static Bitmap decodeSampledBitmapFromResource(Resources res, int resId, int reqWidth, int reqHeight) {
        // 首先不加载图片,仅获取图片尺寸
        final BitmapFactory.Options options = new BitmapFactory.Options();
        // 当inJustDecodeBounds设为true时,不会加载图片仅获取图片尺寸信息
        options.inJustDecodeBounds = true;
        // This first pass only fills outWidth and outHeight and decodes no pixels, so
        // calculateInSampleSize must run between the two passes.
        BitmapFactory.decodeResource(res, resId, options);

        // 计算采样率
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);

        // 当inJustDecodeBounds设为false时,加载图片
        options.inJustDecodeBounds = false;
        // inJustDecodeBounds must be reset first, or this second call would again return no
        // bitmap.
        return BitmapFactory.decodeResource(res, resId, options);
    }

    public static int dip2px(Context context, float dipValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds to the nearest pixel. For example, 10dp at density
        // 1.75 is 17.5, plus 0.5 is 18.0, giving 18 rather than a truncated 17.
        return (int) (dipValue * scale + 0.5f);
    }

    /**
     * 删除表情
     * @param editText
     */
    public static void deleteContentFromEditText(EditText editText){
        String contentStr = editText.getText().toString();
        // Empty text has nothing to delete.
        if (contentStr.isEmpty()) return;

        int selPos = editText.getSelectionStart();

        String code = contentStr.substring(contentStr.length() - 1,contentStr.length());
        // The whole-code path applies only when the text ends with ']' and the cursor is at the
        // very end. With the cursor anywhere else, a normal delete key press is sent, even inside
        // a code.
        if("]".equals(code) && selPos == contentStr.length()){
            // Deletes from the last "[" to the end only when that is a known emoji code; otherwise
            // a single character is deleted instead.
            int pos = contentStr.lastIndexOf("[");
            if(pos == -1 || !Arrays.asList(EmojiTextArray).contains(contentStr.substring(pos))){
                editText.onKeyDown(KeyEvent.KEYCODE_DEL, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
                return;
            }

            // For example, with "hi[微笑]" pos is 2 and "[微笑]" is in the array, so characters 2 to
            // the end are removed in one step.
            editText.getText().delete(pos, contentStr.length());
            return;
        }

        editText.onKeyDown(KeyEvent.KEYCODE_DEL, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
    }

    /**
     * 将Emoji图标转换为Spannable添加到输入框
     * @param etContent 输入框
     */
    public static void convertEmojiToEditText(EditText etContent, Context context, Emoji emoji) throws IOException{
        if(emoji != null){
            // The insertion point is the selection start. With no selection in the field it is -1,
            // and the emoji is appended instead. A selected range is not replaced; the code goes
            // in before it.
            int index = etContent.getSelectionStart();
            Editable editable = etContent.getEditableText();
            // The inserted text is the code itself with an image span over it, so
            // getText().toString() still yields the bracketed code for sending or deleting.
            SpannableStringBuilder spanBuilder = handlerEmojiSetSpan(context,emoji.getContent(),false);
            if (index < 0){
                editable.append(spanBuilder);
            }else{
                editable.insert(index, spanBuilder);
            }
        }
    }

    /**
     * 将文本中的[xxx]表情替换为图片,isChatText为true时给回复/感谢前缀着色
     */
    private static SpannableStringBuilder handlerEmojiSetSpan(Context context, String text, boolean isChatText){
        SpannableStringBuilder ssb = new SpannableStringBuilder(text);
        // The match is non-greedy and whitespace-free, so "[a][b]" yields two matches and "[a b]"
        // yields none.
        String regex = "\\[(\\S+?)\\]";
        Pattern pattern = Pattern.compile(regex);
        Matcher matcher = pattern.matcher(text);
        while (matcher.find()){
            // Each match is searched linearly in the shared list, and the first equal code wins
            // through the break. Unknown codes get no span.
            Iterator iterator = emojiList.iterator();
            String key2 = matcher.group();
            while (iterator.hasNext()){
                Emoji e = (Emoji) iterator.next();
                if (key2.equals(e.getContent())){
                    Bitmap icon = BitmapFactory.decodeResource(context.getResources(), e.getImageUri());
                    // Every image is scaled to a 16dp square, whatever the resource's own size.
                    int size = dip2px(context, 16);
                    icon = Bitmap.createScaledBitmap(icon,size,size,true);
                    ImageSpan span = new ImageSpan(context,  icon);
                    ssb.setSpan(span,matcher.start(),matcher.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    break;
                }
            }
        }

        if (isChatText){
            String commentReply = context.getString(R.string.comment_reply);
            String commentThanks = context.getString(R.string.comment_thanks);
            // When the text starts with either prefix, the colour covers the first
            // commentReply.length() characters in both cases.
            if (text.startsWith(commentReply) || text.startsWith(commentThanks)){
                ForegroundColorSpan span = new ForegroundColorSpan(context.getResources().getColor(R.color.color_FD7AB4));
                ssb.setSpan(span, 0, commentReply.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            } 
        }
        return ssb;
    }

    /**
     * 表情解析
     * @param source msg
     * @return Spannable
     */
    public static Spannable handlerEmojiText(String source, Context context){
        // Any exception while building the spans is printed and null is returned, so callers must
        // handle a null result.
        SpannableStringBuilder ssb = null;
        try {
            ssb = handlerEmojiSetSpan(context, source,false);
        }catch (Exception e){
            e.printStackTrace();
        }
        return ssb;
    }

}
