package examples;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.milatro.otg.sdk.GetImg;
import com.milatro.otg.sdk.HSIDCardInfo;
import com.milatro.otg.sdk.HsOtgApi;

import org.robolectric.RuntimeEnvironment;

import java.io.File;

/**
 * com.milatro: the card in CARD (a properties file as stubs/standin/data/idcard.properties) read
 * through the ID-card reader stand-in, then GetImg drawing it with a plain grey photo onto the
 * card templates: front, back and both sides in one image written into FOLDER.
 * Args: [CARD [FOLDER]], default stubs/standin/data/idcard.properties and target/idimage.
 */
public class Idimage {
    public static void main(String[] args) throws Exception {
        System.setProperty("hsotg.card", args.length > 0 ? args[0] : "stubs/standin/data/idcard.properties");
        File folder = new File(args.length > 1 ? args[1] : "target/idimage");
        folder.mkdirs();
        HsOtgApi reader = new HsOtgApi(null, RuntimeEnvironment.getApplication());
        reader.init();
        HSIDCardInfo info = new HSIDCardInfo();
        System.out.println("read card: " + reader.ReadCard(info, 1000, 1000) + ", type \"" + info.getcertType()
                + "\", " + info.getPeopleName() + ", " + info.getIDCard());
        Bitmap photo = Bitmap.createBitmap(102, 126, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.GRAY);
        Bitmap card = GetImg.ShowBmp(info, RuntimeEnvironment.getApplication(), 1, folder.getPath(), photo);
        System.out.println("card image: " + card.getWidth() + "x" + card.getHeight());
        for (File f : folder.listFiles()) System.out.println("  " + f + " " + f.length() + " bytes");
        reader.unInit();
    }
}
