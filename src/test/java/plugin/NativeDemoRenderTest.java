/*
 * Checks how NativeDemoRender fills one shared ad view from a CustomNativeAd. Asking createView
 * again for the same type returns that view, detached from its old parent. A native ad fills the
 * texts, the image slots and the click list. An express ad with a media view then clears all of
 * these and shows only the media. The Ad class returns fixed texts and URLs, so each value can be
 * traced to the view it lands in.
 */
package plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.anythink.nativead.api.ATNativeImageView;
import com.anythink.nativead.unitgroup.api.CustomNativeAd;
import com.qm.wbsgjs.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NativeDemoRenderTest {

    /** An ad network's ad: given texts and images, optionally a media view or express mode. */
    static class Ad extends CustomNativeAd {
        /**
         * Returned as is from getAdMediaView; the first render passes null and the second a plain
         * View.
         */
        final View media;
        /**
         * Returned from isNativeExpress, which selects which of the two render paths the test
         * checks.
         */
        final boolean express;

        Ad(View media, boolean express) {
            this.media = media;
            this.express = express;
        }

        @Override public View getAdMediaView(ViewGroup parent, int width) { return media; }
        @Override public boolean isNativeExpress() { return express; }
        @Override public String getTitle() { return "Title"; }
        @Override public String getDescriptionText() { return "Desc"; }
        @Override public String getCallToActionText() { return "Play"; }
        @Override public String getAdFrom() { return "Network"; }
        @Override public String getMainImageUrl() { return "https://ads.example/main.png"; }
        @Override public String getIconImageUrl() { return "https://ads.example/icon.png"; }
        @Override public String getAdChoiceIconUrl() { return "https://ads.example/choice.png"; }
    }

    @Test
    public void rendersNativeAndExpressAdsIntoOneReusedView() {
        PluginMgr activity = Launch.app();
        NativeDemoRender render = new NativeDemoRender(activity);
        View view = render.createView(activity, 1);
        FrameLayout parent = new FrameLayout(activity);
        parent.addView(view);
        // A second request for type 1 returns the same instance and removes it from the
        // FrameLayout it was added to, so the caller can attach it again.
        assertSame(view, render.createView(activity, 1));
        assertNull(view.getParent());

        render.renderAdView(view, new Ad(null, false));
        assertEquals("Title", text(view, R.id.native_ad_title));
        assertEquals("Desc", text(view, R.id.native_ad_desc));
        assertEquals("Play", text(view, R.id.native_ad_install_btn));
        assertEquals("Network", text(view, R.id.native_ad_from));
        FrameLayout content = view.findViewById(R.id.native_ad_content_image_area);
        ATNativeImageView main = (ATNativeImageView) content.getChildAt(0);
        // Each image view holds its URL as its tag, which lets the test check the main, icon and
        // ad-choice addresses without loading any image.
        assertEquals("https://ads.example/main.png", main.getTag());
        ATNativeImageView icon = (ATNativeImageView) ((FrameLayout) view.findViewById(R.id.native_ad_image)).getChildAt(0);
        assertEquals("https://ads.example/icon.png", icon.getTag());
        assertEquals("https://ads.example/choice.png", view.findViewById(R.id.native_ad_logo).getTag());
        List<View> clicks = render.getClickView();
        // List.equals compares by position, so the click views must come in exactly this order:
        // icon, main image, title, description, button.
        assertEquals(List.<View>of(icon, main, view.findViewById(R.id.native_ad_title), view.findViewById(R.id.native_ad_desc),
                view.findViewById(R.id.native_ad_install_btn)), clicks);

        View media = new View(activity);
        // Rendering the express ad into the same view swaps the main image for the media view,
        // leaving one child. It empties the title and hides the text, logo and icon views. It also
        // removes the icon image and clears the click list.
        render.renderAdView(view, new Ad(media, true));
        assertEquals(1, content.getChildCount());
        assertSame(media, content.getChildAt(0));
        assertEquals("", text(view, R.id.native_ad_title));
        for (int id : new int[]{R.id.native_ad_title, R.id.native_ad_desc, R.id.native_ad_install_btn, R.id.native_ad_logo, R.id.native_ad_image}) {
            assertEquals(View.GONE, view.findViewById(id).getVisibility());
        }
        assertEquals(0, ((FrameLayout) view.findViewById(R.id.native_ad_image)).getChildCount());
        assertEquals(0, render.getClickView().size());
    }

    /**
     * The cast means this helper only works on ids of text views and throws ClassCastException for
     * any other view.
     */
    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }
}
