/*
 * Renders ID card images from reader data and a decoded portrait, and saves them as files. ShowBmp
 * picks one of three renderers by certificate type. Each renderer loads a front template from app
 * assets, scales text positions from a 329 by 210 layout to the template's pixel size, draws the
 * holder's fields and the non-white portrait pixels, then prepares a back side. Every renderer
 * writes the front to idcardF.bmp and the back to idcardB.bmp in the given folder and stacks front
 * above back with compositeImages; when flag is 1 it also stores the composite under the holder's
 * name through fileInFolder. saveMyBitmap separately rewrites a fixed portrait file to a path the
 * caller gives.
 */
package com.milatro.otg.sdk;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Typeface;
import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;

/**
 * Holds static helpers only and keeps no fields, but every renderer reuses the fixed file names
 * idcardF.bmp and idcardB.bmp in the target folder, so renders into one folder share those files.
 */
public class GetImg {

    /**
     * Reads the portrait at wltlib/zp.bmp under external storage, decodes it and writes it as PNG
     * to bitName, deleting any existing file there first. The source path is fixed, so bitName
     * only controls where the copy goes. Any failure, including a missing source or an image that
     * does not decode, is printed and swallowed, so the caller gets no signal.
     */
    public static void saveMyBitmap(String bitName) {
        try {
            FileInputStream fis = new FileInputStream(Environment.getExternalStorageDirectory().getAbsolutePath()+"/wltlib"+"/zp.bmp");
            Bitmap mBitmap = BitmapFactory.decodeStream(fis);
            fis.close();
            File f = new File(bitName);
            if (f.exists()) {
                f.delete();
            }
            FileOutputStream fOut = new FileOutputStream(f);
            // PNG is lossless, so the quality argument of 100 does not change the output.
            mBitmap.compress(Bitmap.CompressFormat.PNG, 100, fOut);
            fOut.flush();
            fOut.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stacks dst below src on a new bitmap as wide as src and as tall as both together, in src's
     * pixel config; a 400x250 front and a 400x250 back give a 400x500 result. Any part of dst
     * wider than src is clipped.
     */
    public static Bitmap compositeImages(Bitmap src, Bitmap dst) {
        Bitmap dstbp = Bitmap.createBitmap(src.getWidth(), src.getHeight() + dst.getHeight(), src.getConfig());
        Paint paint = new Paint();
        Canvas canvas = new Canvas(dstbp);
        canvas.drawBitmap(src, 0, 0, paint);
        // src has already been drawn with the plain paint, so the DARKEN mode, which keeps the
        // darker value per channel where pixels overlap, applies only to dst.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DARKEN));
        // dst starts on the row directly below src.
        canvas.drawBitmap(dst, 0, src.getHeight(), paint);
        return dstbp;
    }

    /**
     * Renders the resident card layout unless certType selects another renderer, and returns the
     * front-over-back composite, or null from the early name check. Asset failures surface as
     * IOException, while write failures are only printed. bitmap is the portrait and must be
     * non-null. path must name an existing folder, because only the files inside it are created.
     */
    public static Bitmap ShowBmp(HSIDCardInfo info, Context context, int flag, String path, Bitmap bitmap) throws IOException {
        // "J" delegates to ShowHKBmp and "I" to ShowForeignerBmp; any other value, null included,
        // falls through to the layout below.
        if ("J".equals(info.getcertType()))
            return ShowHKBmp(info, context, flag, path, bitmap);
        else if ("I".equals(info.getcertType()))
            return ShowForeignerBmp(info, context, flag, path, bitmap);
        Paint mPaint = new Paint();
        SimpleDateFormat simpleDateFormat = null;
        if (info.getPeopleName() == "1")
            return null;
        else simpleDateFormat = new SimpleDateFormat("yyyyMMdd");//出生日期格式
        // The front template's pixel size sets the output size, and every coordinate below is
        // scaled from it.
        InputStream nfs = context.getResources().getAssets().open("f.bmp");//初始化身份证正面

        Bitmap temp = BitmapFactory.decodeStream(nfs);
        nfs.close();
        int iWidth = temp.getWidth();
        int iHeight = temp.getHeight();
        Bitmap dst = Bitmap.createBitmap(iWidth, iHeight, Bitmap.Config.RGB_565);
        // 152341 is 329 squared plus 210 squared, so NorLen1 is the template's diagonal divided by
        // the diagonal of the 329x210 layout. For a 658x420 template, (432964 + 176400) / 152341 =
        // 4 and NorLen1 = 2, so a 13-unit label is drawn at 26 px.
        float NorLen = (iWidth * iWidth + iHeight * iHeight) / 152341f; //控制图片字体大小
        float NorLen1 = (float) Math.sqrt(NorLen);
        // bx and by map layout units to pixels per axis; with a 658x420 template the name at (66,
        // 38) lands at (132, 76).
        float bx = (float) iWidth / 329;
        float by = (float) iHeight / 210;
        Canvas canvasTemp = new Canvas(dst);
        canvasTemp.drawBitmap(temp, 0, 0, mPaint);
        int blue = Color.argb(0, 71, 95, 155);
        Paint picpaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        picpaint.setTextAlign(Paint.Align.LEFT);
        picpaint.setColor(blue);
        picpaint.setAntiAlias(true);
        picpaint.setDither(true);
        // setAlpha after setColor replaces the zero alpha from the argb value, so the label blue
        // is drawn fully opaque.
        picpaint.setAlpha(0xff);
        picpaint.setStyle(Paint.Style.FILL);
        picpaint.setTextSize(13 * NorLen1);
        // Field labels are drawn in blue. The values that follow share their baselines, a little
        // to the right of each label.
        canvasTemp.drawText("姓  名", 23 * bx, 39 * by, picpaint);
        canvasTemp.drawText("性  别", 23 * bx, 66 * by, picpaint);
        canvasTemp.drawText("民  族", 98 * bx, 66 * by, picpaint);
        canvasTemp.drawText("出  生", 23 * bx, 92 * by, picpaint);
        canvasTemp.drawText("年", 98 * bx, 92 * by, picpaint);
        canvasTemp.drawText("月", 131 * bx, 92 * by, picpaint);
        canvasTemp.drawText("日", 165 * bx, 92 * by, picpaint);
        canvasTemp.drawText("住  址", 23 * bx, 115 * by, picpaint);
        canvasTemp.drawText("公民身份号码", 23 * bx, 184 * by, picpaint);
        // Values switch to black: the name at 14 units, the other fields at 13.
        picpaint.setColor(Color.BLACK);
        picpaint.setTextSize(14 * NorLen1);
        canvasTemp.drawText(info.getPeopleName(), 66 * bx, 38 * by, picpaint);
        picpaint.setTextSize(13 * NorLen1);
        canvasTemp.drawText(info.getSex(), 66 * bx, 65 * by, picpaint);
        canvasTemp.drawText(info.getPeople(), 138 * bx, 65 * by, picpaint);
        // The yyyyMMdd pattern always yields 8 characters for four-digit years, which keeps the
        // fixed substring indexes below in range.
        String stBirth = simpleDateFormat.format(info.getBirthDay());
        canvasTemp.drawText(stBirth.substring(0, 4), 66 * bx, 92 * by, picpaint);
        // A month with a leading zero drops it and draws one digit at 119, while a two-digit month
        // starts 3 units left at 116; the day does the same at 153 or 150. For 19900305 the month
        // prints as 3 at 119 and the day as 5 at 153. For 19901225 they print as 12 at 116 and 25
        // at 150.
        if (stBirth.substring(4, 5).endsWith("0")) {
            canvasTemp.drawText(stBirth.substring(5, 6), 119 * bx, 92 * by, picpaint);
        } else {
            canvasTemp.drawText(stBirth.substring(4, 6), (119 - 3) * bx, 92 * by, picpaint);
        }
        if (stBirth.substring(6, 7).endsWith("0")) {
            canvasTemp.drawText(stBirth.substring(7, 8), (119 + 34) * bx, 92 * by, picpaint);
        } else {
            canvasTemp.drawText(stBirth.substring(6, 8), (119 + 34 - 3) * bx, 92 * by, picpaint);
        }
        String address = info.getAddr();
        String str = "", str1 = "", str2 = "";
        double count1 = 0;
        // Wraps the address into three lines by a width budget. A digit counts half a unit and any
        // other character one unit. The first 11 units go on line one, up to 22 on line two, and
        // the rest on line three. For ten letters followed by 123 the running count is 10, 10.5,
        // 11, 11.5, so 1 and 2 stay on line one and 3 starts line two.
        for (int i = 0; i < address.length(); i++) {
            if (Character.isDigit(address.charAt(i))) {
                count1 += 0.5;
            } else {
                count1++;
            }
            if (count1 <= 11)
                str += address.charAt(i);
            else if (count1 <= 22)
                str1 += address.charAt(i);
            else
                str2 += address.charAt(i);
        }
        // The three address lines are 22 and then 20 layout units apart; an empty part draws
        // nothing.
        canvasTemp.drawText(str, 66 * bx, 115 * by, picpaint);
        canvasTemp.drawText(str1, 66 * bx, (115 + 22) * by, picpaint);
        canvasTemp.drawText(str2, 66 * bx, (115 + 42) * by, picpaint);

        // pic_paint is the same Paint object as picpaint, so the size, bold face, stroke and 1.2
        // horizontal stretch set here stay in effect until the reset before the back side.
        Paint pic_paint = picpaint;
        pic_paint.setTextSize(14 * NorLen1);
        pic_paint.setTypeface(Typeface.DEFAULT_BOLD);
        pic_paint.setStrokeWidth(3);
        pic_paint.setTextScaleX(1.2f);
        canvasTemp.drawText(info.getIDCard(), 115 * bx, 183 * by, pic_paint);
        canvasTemp.save();
        canvasTemp.restore();

        Matrix matrix = new Matrix();
        matrix.postScale(bx, by); //长和宽放大缩小的比例
        Bitmap bitmap2 = bitmap;
        Paint mPaint2 = new Paint(); //声明画笔
        // Copies the portrait onto the front one pixel at a time, unscaled, with its top-left at
        // (211*bx, 31*by). Pixels whose red, green and blue all exceed 236 are skipped, so the
        // near-white background leaves the template visible. The bottom 3 rows are never copied,
        // and a portrait under 3 rows tall draws nothing.
        for (int i = 0; i < bitmap2.getWidth(); i++) {
            for (int j = 0; j < bitmap2.getHeight() - 3; j++) {
                int color = bitmap2.getPixel(i, j);
                int a = Color.alpha(color);
                int r = Color.red(color);
                int g = Color.green(color);
                int b = Color.blue(color);
                if (r > 236 && g > 236 && b > 236) {
                } else {
                    mPaint2.setColor(bitmap2.getPixel(i, j));
                    canvasTemp.drawPoint(i + 211 * bx, j + 31 * by, mPaint2);
                }
            }
        }
        mPaint2.reset();

        canvasTemp.save();
        canvasTemp.restore();

        OutputStream outputStream = null;
        // The front is JPEG-compressed despite the .bmp name. createNewFile does nothing if the
        // file exists, and FileOutputStream then truncates it. A FileNotFoundException, caught
        // first as the narrower type, is ignored silently, while other IOExceptions are printed;
        // either way rendering goes on to the back side.
        try {
            File file = new File(path + "/idcardF.bmp");
            file.createNewFile();
            outputStream = new FileOutputStream(file);
            dst.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
        } catch (FileNotFoundException e) {
        } catch (IOException ie) {
            ie.printStackTrace();
        } finally {

            // The stream is flushed and closed only if it was opened, and errors while closing are
            // ignored.
            if (outputStream != null) {
                try {
                    outputStream.flush();
                    outputStream.close();
                } catch (IOException ie) {
                }
            }
        }
        //下面开始制作反面
        InputStream nfs2 = context.getResources().getAssets().open("b.bmp");
        Bitmap temp2 = BitmapFactory.decodeStream(nfs2);
        nfs2.close();
        // The back is drawn in ARGB_8888, while the front uses RGB_565, which has no alpha
        // channel.
        Bitmap dst2 = Bitmap.createBitmap(temp2.getWidth(), temp2.getHeight(), Bitmap.Config.ARGB_8888);

        iWidth = temp2.getWidth();
        iHeight = temp2.getHeight();
        // The scale factors are recomputed because the back template's size can differ from the
        // front's.
        NorLen = (iWidth * iWidth + iHeight * iHeight) / 152341f; //控制图片字体大小
        NorLen1 = (float) Math.sqrt(NorLen);

        bx = (float) iWidth / 329;
        by = (float) iHeight / 210;
        Canvas canvasTemp2 = new Canvas(dst2);
        canvasTemp2.drawBitmap(temp2, 0, 0, mPaint);


        // The reset clears the bold face, stroke, stretch and color left from the front's ID
        // number before the back style is set.
        pic_paint.reset();
        pic_paint.setTextAlign(Paint.Align.LEFT);
        pic_paint.setColor(Color.BLACK);
        pic_paint.setAntiAlias(true);
        pic_paint.setDither(true);
        pic_paint.setAlpha(0xff);
        pic_paint.setStyle(Paint.Style.FILL);
        pic_paint.setTextSize(13 * NorLen1);
        pic_paint.setTypeface(Typeface.DEFAULT_BOLD);
        // Labels are bold. The department and validity values that follow use the default face, on
        // baselines 169 and 193.
        canvasTemp2.drawText("签发机关", (68) * bx, (164 + 5) * by, pic_paint);
        canvasTemp2.drawText("有效期限", (68) * bx, (184 + 9) * by, pic_paint);
        pic_paint.setTypeface(Typeface.DEFAULT);
        canvasTemp2.drawText(info.getDepartment(), 130 * bx, (169) * by, pic_paint);
        // Start and end dates are joined by a hyphen exactly as the reader supplies them.
        String Validdate = info.getStrartDate() + "-" + info.getEndDate();
        canvasTemp2.drawText(Validdate, 130 * bx, (184 + 9) * by, pic_paint);
        canvasTemp2.save();
        canvasTemp2.restore();

        OutputStream outputStream2 = null;
        try {
            File file = new File(path + "/idcardB.bmp");
            file.createNewFile();
            outputStream2 = new FileOutputStream(file);
            dst2.compress(Bitmap.CompressFormat.JPEG, 100, outputStream2);
        } catch (FileNotFoundException e) {
        } catch (IOException ie) {
            ie.printStackTrace();
        } finally {

            if (outputStream2 != null) {
                try {
                    outputStream2.flush();
                    outputStream2.close();
                } catch (IOException ie) {
                }
            }
        }
        // The composite is built from the files just written rather than from dst and dst2, so it
        // shows the JPEG round trip and relies on both writes above.
        Bitmap d = null;
        InputStream nIn = null;
        try {
            nIn = new FileInputStream(path + "/idcardF.bmp");
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        d = BitmapFactory.decodeStream(nIn);
        nIn.close();

        Bitmap c = null;

        InputStream nIn2 = null;
        try {
            nIn2 = new FileInputStream(path + "/idcardB.bmp");
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        c = BitmapFactory.decodeStream(nIn2);
        nIn2.close();
        Bitmap result = compositeImages(d, c);
        // With any flag other than 1 the composite is returned without being saved under the
        // holder's name.
        if (flag != 1) return result;
        // The trimmed name becomes the file name. fileInFolder throws for a name that resolves
        // outside path; the catch below prints that, so the composite is still returned but not
        // saved.
        String name = info.getPeopleName().trim();
        OutputStream outputStream3 = null;
        try {
            File file = fileInFolder(path, name);
            file.createNewFile();
            outputStream3 = new FileOutputStream(file);
            result.compress(Bitmap.CompressFormat.JPEG, 100, outputStream3);
        } catch (FileNotFoundException e) {
        } catch (IOException ie) {
            ie.printStackTrace();
        } finally {

            if (outputStream3 != null) {
                try {
                    outputStream3.flush();
                    outputStream3.close();
                } catch (IOException ie) {
                }
            }
        }
        return result;

    }

    /**
     * Builds folder/name.bmp and checks that its canonical path lies inside folder's canonical
     * path, throwing IOException otherwise. Canonical forms resolve .. segments and symbolic
     * links, so a name of ../x is refused while sub/x passes the check.
     */
    private static File fileInFolder(String folder, String name) throws IOException {
        File base = new File(folder + "/").getCanonicalFile();
        File file = new File(folder + "/" + name + ".bmp");
        String basePath = base.getPath();
        // Ending the base with a separator stops a sibling such as /data/out2 from matching a base
        // of /data/out by prefix alone.
        if (!basePath.endsWith(File.separator)) {
            basePath = basePath + File.separator;
        }
        if (!file.getCanonicalPath().startsWith(basePath)) {
            throw new IOException("File name outside of folder: " + name);
        }
        return file;
    }

    /**
     * Renders the layout that ShowBmp uses for certType J. It follows the same front pipeline but
     * draws no labels, uses smaller text and places the day differently. Its back adds the issue
     * count and pass check ID.
     */
    public static Bitmap ShowHKBmp(HSIDCardInfo info, Context context, int flag, String path, Bitmap bitmap) throws IOException {
        Paint mPaint = new Paint();
        SimpleDateFormat simpleDateFormat = null;
        if (info.getPeopleName() == "1")
            return null;
        else
            simpleDateFormat = new SimpleDateFormat("yyyyMMdd");//出生日期格式
        InputStream nfs = context.getResources().getAssets().open("HKZ.bmp");//初始化身份证正面

        Bitmap temp = BitmapFactory.decodeStream(nfs);
        nfs.close();
        int iWidth = temp.getWidth();
        int iHeight = temp.getHeight();
        Bitmap dst = Bitmap.createBitmap(iWidth, iHeight, Bitmap.Config.RGB_565);
        float NorLen = (iWidth * iWidth + iHeight * iHeight) / 152341f; //控制图片字体大小
        float NorLen1 = (float) Math.sqrt(NorLen);
        float bx = (float) iWidth / 329;
        float by = (float) iHeight / 210;
        Canvas canvasTemp = new Canvas(dst);
        canvasTemp.drawBitmap(temp, 0, 0, mPaint);
        int blue = Color.argb(0, 71, 95, 155);
        Paint picpaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        picpaint.setTextAlign(Paint.Align.LEFT);
        picpaint.setColor(blue);
        picpaint.setAntiAlias(true);
        picpaint.setDither(true);
        picpaint.setAlpha(0xff);
        picpaint.setStyle(Paint.Style.FILL);
        picpaint.setTextSize(13 * NorLen1);
        picpaint.setColor(Color.BLACK);
        // The blue color and 13-unit size set above are overwritten at once, so all front text
        // here is black at 12 units.
        picpaint.setTextSize(12 * NorLen1);
        canvasTemp.drawText(info.getPeopleName(), 66 * bx, 42 * by, picpaint);
        canvasTemp.drawText(info.getSex(), 66 * bx, 66 * by, picpaint);
        String stBirth = simpleDateFormat.format(info.getBirthDay());
        canvasTemp.drawText(stBirth.substring(0, 4), 66 * bx, 92 * by, picpaint);
        if (stBirth.substring(4, 5).endsWith("0")) {
            canvasTemp.drawText(stBirth.substring(5, 6), 119 * bx, 92 * by, picpaint);
        } else {
            canvasTemp.drawText(stBirth.substring(4, 6), (119 - 3) * bx, 92 * by, picpaint);
        }
        if (stBirth.substring(6, 7).endsWith("0")) {
            // Day digits sit at 149, or 146 for two digits, instead of the resident layout's 153
            // and 150.
            canvasTemp.drawText(stBirth.substring(7, 8), 149 * bx, 92 * by, picpaint);
        } else {
            canvasTemp.drawText(stBirth.substring(6, 8), (149 - 3) * bx, 92 * by, picpaint);
        }
        String address = info.getAddr();
        String str = "", str1 = "", str2 = "";
        double count1 = 0;
        for (int i = 0; i < address.length(); i++) {
            if (Character.isDigit(address.charAt(i))) {
                count1 += 0.5;
            } else {
                count1++;
            }
            if (count1 <= 11)
                str += address.charAt(i);
            else if (count1 <= 22)
                str1 += address.charAt(i);
            else
                str2 += address.charAt(i);
        }
        canvasTemp.drawText(str, 66 * bx, 115 * by, picpaint);
        canvasTemp.drawText(str1, 66 * bx, (115 + 22) * by, picpaint);
        canvasTemp.drawText(str2, 66 * bx, (115 + 42) * by, picpaint);

        Paint pic_paint = picpaint;
        pic_paint.setTextSize(14 * NorLen1);
        pic_paint.setTypeface(Typeface.DEFAULT_BOLD);
        pic_paint.setStrokeWidth(3);
        pic_paint.setTextScaleX(1.2f);
        canvasTemp.drawText(info.getIDCard(), 115 * bx, 183 * by, pic_paint);
        canvasTemp.save();
        canvasTemp.restore();

        Matrix matrix = new Matrix();
        matrix.postScale(bx, by); //长和宽放大缩小的比例
        Bitmap bitmap2 = bitmap;
        Paint mPaint2 = new Paint(); //声明画笔
        for (int i = 0; i < bitmap2.getWidth(); i++) {
            for (int j = 0; j < bitmap2.getHeight() - 3; j++) {
                int color = bitmap2.getPixel(i, j);
                int a = Color.alpha(color);
                int r = Color.red(color);
                int g = Color.green(color);
                int b = Color.blue(color);
                if (r > 236 && g > 236 && b > 236) {
                } else {
                    mPaint2.setColor(bitmap2.getPixel(i, j));
                    canvasTemp.drawPoint(i + 211 * bx, j + 31 * by, mPaint2);
                }
            }
        }
        mPaint2.reset();

        canvasTemp.save();
        canvasTemp.restore();

        OutputStream outputStream = null;
        try {
            File file = new File(path + "/idcardF.bmp");
            file.createNewFile();
            outputStream = new FileOutputStream(file);
            dst.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
        } catch (FileNotFoundException e) {
        } catch (IOException ie) {
            ie.printStackTrace();
        } finally {

            if (outputStream != null) {
                try {
                    outputStream.flush();
                    outputStream.close();
                } catch (IOException ie) {
                }
            }
        }
        //下面开始制作反面
        InputStream nfs2;
        // The back template is chosen by the first four ID characters: 8300 selects TWB.bmp and
        // anything else HKB.bmp. The ID needs at least four characters or substring throws.
        if (info.getIDCard().substring(0, 4).equals("8300")) {
            nfs2 = context.getResources().getAssets().open("TWB.bmp");
        } else nfs2 = context.getResources().getAssets().open("HKB.bmp");
        Bitmap temp2 = BitmapFactory.decodeStream(nfs2);
        nfs2.close();
        Bitmap dst2 = Bitmap.createBitmap(temp2.getWidth(), temp2.getHeight(), Bitmap.Config.ARGB_8888);

        iWidth = temp2.getWidth();
        iHeight = temp2.getHeight();
        NorLen = (iWidth * iWidth + iHeight * iHeight) / 152341f; //控制图片字体大小
        NorLen1 = (float) Math.sqrt(NorLen);

        bx = (float) iWidth / 329;
        by = (float) iHeight / 210;
        Canvas canvasTemp2 = new Canvas(dst2);
        canvasTemp2.drawBitmap(temp2, 0, 0, mPaint);
        pic_paint.reset();
        pic_paint.setTextAlign(Paint.Align.LEFT);
        pic_paint.setColor(Color.BLACK);
        pic_paint.setAntiAlias(true);
        pic_paint.setDither(true);
        pic_paint.setAlpha(0xff);
        pic_paint.setStyle(Paint.Style.FILL);
        pic_paint.setTextSize(12 * NorLen1);
        pic_paint.setTypeface(Typeface.DEFAULT_BOLD);
        // DEFAULT replaces the bold face set just above, so all back text is regular weight.
        pic_paint.setTypeface(Typeface.DEFAULT);
        // Department and issue count share baseline 156; validity and pass check ID follow 13 and
        // 26 units lower.
        canvasTemp2.drawText(info.getDepartment(), 138 * bx, (156) * by, pic_paint);
        canvasTemp2.drawText(info.getissuesNum(), 266 * bx, 156 * by, pic_paint);
        String Validdate = info.getStrartDate() + "-" + info.getEndDate();
        canvasTemp2.drawText(Validdate, 138 * bx, (156 + 13) * by, pic_paint);//有效期限
        canvasTemp2.drawText(info.getPassCheckID(), 138 * bx, (156 + 26) * by, pic_paint);//检查码
        canvasTemp2.save();
        canvasTemp2.restore();

        OutputStream outputStream2 = null;
        try {
            File file = new File(path + "/idcardB.bmp");
            file.createNewFile();
            outputStream2 = new FileOutputStream(file);
            dst2.compress(Bitmap.CompressFormat.JPEG, 100, outputStream2);
        } catch (FileNotFoundException e) {
        } catch (IOException ie) {
            ie.printStackTrace();
        } finally {

            if (outputStream2 != null) {
                try {
                    outputStream2.flush();
                    outputStream2.close();
                } catch (IOException ie) {
                }
            }
        }
        Bitmap d = null;
        InputStream nIn = null;
        try {
            nIn = new FileInputStream(path + "/idcardF.bmp");
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        d = BitmapFactory.decodeStream(nIn);
        nIn.close();

        Bitmap c = null;

        InputStream nIn2 = null;
        try {
            nIn2 = new FileInputStream(path + "/idcardB.bmp");
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        c = BitmapFactory.decodeStream(nIn2);
        nIn2.close();
        Bitmap result = compositeImages(d, c);
        if (flag != 1) return result;
        String name = info.getPeopleName().trim();
        OutputStream outputStream3 = null;
        try {
            File file = fileInFolder(path, name);
            file.createNewFile();
            outputStream3 = new FileOutputStream(file);
            result.compress(Bitmap.CompressFormat.JPEG, 100, outputStream3);
        } catch (FileNotFoundException e) {
        } catch (IOException ie) {
            ie.printStackTrace();
        } finally {

            if (outputStream3 != null) {
                try {
                    outputStream3.flush();
                    outputStream3.close();
                } catch (IOException ie) {
                }
            }
        }
        return result;
    }

    /**
     * Renders the layout that ShowBmp uses for certType I. Unlike the other two renderers it has
     * no early null return, prints sex and department in two languages, and uses its back template
     * with nothing drawn on it.
     */
    public static Bitmap ShowForeignerBmp(HSIDCardInfo info, Context context, int flag, String path, Bitmap bitmap) throws IOException {
        Paint mPaint = new Paint();
        SimpleDateFormat simpleDateFormat = null;
        // The birth date prints in one piece with dots, such as 1990.03.05, so no digit-placement
        // logic is needed.
        simpleDateFormat = new SimpleDateFormat("yyyy.MM.dd");//出生日期格式
        InputStream nfs = context.getResources().getAssets().open("FZ.bmp");//初始化身份证正面

        Bitmap temp = BitmapFactory.decodeStream(nfs);
        nfs.close();
        int iWidth = temp.getWidth();
        int iHeight = temp.getHeight();
        Bitmap dst = Bitmap.createBitmap(iWidth, iHeight, Bitmap.Config.RGB_565);
        float NorLen = (iWidth * iWidth + iHeight * iHeight) / 152341f; //控制图片字体大小
        float NorLen1 = (float) Math.sqrt(NorLen);
        float bx = (float) iWidth / 329;
        float by = (float) iHeight / 210;
        Canvas canvasTemp = new Canvas(dst);
        canvasTemp.drawBitmap(temp, 0, 0, mPaint);
        int blue = Color.argb(0, 71, 95, 155);
        Paint picpaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        picpaint.setTextAlign(Paint.Align.LEFT);
        picpaint.setColor(blue);
        picpaint.setAntiAlias(true);
        picpaint.setDither(true);
        picpaint.setAlpha(0xff);
        picpaint.setStyle(Paint.Style.FILL);
        picpaint.setTextSize(13 * NorLen1);
        picpaint.setColor(Color.BLACK);
        // The name and the Chinese name go on two lines at x 30, 20 layout units apart.
        canvasTemp.drawText(info.getPeopleName(), 30 * bx, (32 + 4) * by, picpaint);
        canvasTemp.drawText(info.getstrChineseName(), 30 * bx, (45 + 11) * by, picpaint);

        picpaint.setTextSize(12 * NorLen1);
        String sex = "";
        // Only the exact value 女 gives the female label; any other value, null included, prints as
        // 男 /M.
        if ("女".equals(info.getSex())) {
            sex = "女 /F";
        } else sex = "男 /M";
        canvasTemp.drawText(sex, 30 * bx, (78 + 6) * by, picpaint);
        String stBirth = simpleDateFormat.format(info.getBirthDay());
        canvasTemp.drawText(stBirth, (30 + 54) * bx, (78 + 8) * by, picpaint);
        // Nationality joins the nation code and the first three characters of the ID number; a
        // code X and an ID ABC123 give X/ABC.
        String nationality = info.getstrNationCode() + "/" + info.getIDCard().substring(0, 3);
        canvasTemp.drawText(nationality, 30 * bx, (104 + 8) * by, picpaint);//国籍
        // The start date is treated as yyyyMMdd text and rewritten with dots, so 20200101 becomes
        // 2020.01.01. An end of 长期 is printed as-is after an em dash, while any other end date is
        // split like the start, so each needs at least six characters.
        if ("长期".equals(info.getEndDate())) {
            canvasTemp.drawText(info.getStrartDate().substring(0, 4) + "." + info.getStrartDate().substring(4, 6) + "." + info.getStrartDate().substring(6) + "\u2014" + info.getEndDate(), 30 * bx, 136 * by, picpaint);
        } else {
            canvasTemp.drawText(
                    info.getStrartDate().substring(0, 4) +
                            "." + info.getStrartDate().substring(4, 6) +
                            "." + info.getStrartDate().substring(6) +
                            "\u2014" + info.getEndDate().substring(0, 4) +
                            "." + info.getEndDate().substring(4, 6) +
                            "." + info.getEndDate().substring(6), 30 * bx, 136 * by, picpaint);
        }

        String department = info.getDepartment();
        // The code 1500 is replaced by a two-language authority name, and any other department
        // text is drawn as given. The value must be non-null because equals is called on it.
        if (department.equals("1500")) {
            department = "公安部/Ministry of Public Security";
        }
        canvasTemp.drawText(department, 30 * bx, 164 * by, picpaint);
        Paint pic_paint = picpaint;
        pic_paint.setTextSize(14 * NorLen1);
        pic_paint.setTypeface(Typeface.DEFAULT_BOLD);
        pic_paint.setStrokeWidth(3);
        pic_paint.setTextScaleX(1.2f);
        // The ID number uses the bold, stretched style now on the shared paint, at x 30 rather
        // than the resident layout's 115.
        canvasTemp.drawText(info.getIDCard(), 30 * bx, 190 * by, pic_paint);
        canvasTemp.save();
        canvasTemp.restore();

        Matrix matrix = new Matrix();
        matrix.postScale(bx, by); //长和宽放大缩小的比例
        Bitmap bitmap2 = bitmap;
        Paint mPaint2 = new Paint(); //声明画笔
        for (int i = 0; i < bitmap2.getWidth(); i++) {
            for (int j = 0; j < bitmap2.getHeight() - 3; j++) {
                int color = bitmap2.getPixel(i, j);
                int a = Color.alpha(color);
                int r = Color.red(color);
                int g = Color.green(color);
                int b = Color.blue(color);
                if (r > 236 && g > 236 && b > 236) {
                } else {
                    mPaint2.setColor(bitmap2.getPixel(i, j));
                    canvasTemp.drawPoint(i + 211 * bx, j + 31 * by, mPaint2);
                }
            }
        }
        mPaint2.reset();

        canvasTemp.save();
        canvasTemp.restore();

        OutputStream outputStream = null;
        try {
            File file = new File(path + "/idcardF.bmp");
            file.createNewFile();
            outputStream = new FileOutputStream(file);
            dst.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
        } catch (FileNotFoundException e) {
        } catch (IOException ie) {
            ie.printStackTrace();
        } finally {

            if (outputStream != null) {
                try {
                    outputStream.flush();
                    outputStream.close();
                } catch (IOException ie) {
                }
            }
        }
        //下面开始制作反面
        InputStream nfs2 = context.getResources().getAssets().open("FB.bmp");
        // The FB.bmp asset is written to idcardB.bmp, but the composite below uses this decoded
        // bitmap, not the file.
        Bitmap temp2 = BitmapFactory.decodeStream(nfs2);
        nfs2.close();
        OutputStream outputStream2 = null;
        try {
            File file = new File(path + "/idcardB.bmp");
            file.createNewFile();
            outputStream2 = new FileOutputStream(file);
            temp2.compress(Bitmap.CompressFormat.JPEG, 100, outputStream2);
        } catch (FileNotFoundException e) {
        } catch (IOException ie) {
            ie.printStackTrace();
        } finally {

            if (outputStream2 != null) {
                try {
                    outputStream2.flush();
                    outputStream2.close();
                } catch (IOException ie) {
                }
            }
        }

        Bitmap d = null;
        InputStream nIn = null;
        try {
            nIn = new FileInputStream(path + "/idcardF.bmp");
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        d = BitmapFactory.decodeStream(nIn);
        nIn.close();

        Bitmap result = compositeImages(d, temp2);
        // Saving under the holder's name follows the same flag and fileInFolder rules as ShowBmp.
        if (flag != 1) return result;
        String name = info.getPeopleName().trim();
        OutputStream outputStream3 = null;
        try {
            File file = fileInFolder(path, name);
            file.createNewFile();
            outputStream3 = new FileOutputStream(file);
            result.compress(Bitmap.CompressFormat.JPEG, 100, outputStream3);
        } catch (FileNotFoundException e) {
        } catch (IOException ie) {
            ie.printStackTrace();
        } finally {

            if (outputStream3 != null) {
                try {
                    outputStream3.flush();
                    outputStream3.close();
                } catch (IOException ie) {
                }
            }
        }
        return result;

    }
}
