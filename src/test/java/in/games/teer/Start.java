/*
 * Runs the funds screen once as player 101 and reports on it instead of asserting. It prints the
 * texts and each package from fndModel_List, then draws the window into a PNG. NATIVE graphics
 * mode is what gives draw real pixels. The wait for img_QRCode makes sure that image is in the
 * picture.
 */
package in.games.teer;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

import in.games.teer.Model.FundPointList_Model;

/**
 * The app's start (README): the backend stand-in up, its player signed in, the manifest's launcher activity opened
 * in Robolectric; prints what the screen shows and saves it as target/screen.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start extends FundsScreen {

    @Test
    public void start() throws Exception {
        RequestActivity activity = open("101");
        waitFor(() -> activity.img_QRCode.getDrawable() != null);
        System.out.println("Screen: " + text(activity, R.id.board));
        System.out.println("Wallet points: " + text(activity, R.id.wallet_amount));
        System.out.println("Add funds: " + text(activity, R.id.tv_addFundText));
        for (FundPointList_Model model : activity.fndModel_List) {
            System.out.println("Package " + model.getId() + ": " + model.getAmount() + " points, cashback " + model.getCashback());
        }
        View screen = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size. A view not yet measured would have size
        // 0, and createBitmap throws on that.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // The target folder must already exist, since FileOutputStream doesn't create folders.
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Picture of the screen: target/screen.png");
    }
}
