/*
 * Renders a native ad into one reusable layout and records which views should react to clicks.
 * createView inflates the layout once and detaches it from any earlier parent. renderAdView then
 * clears every field and either shows only the SDK's media view for express ads, or fills icon,
 * title, description, call-to-action, source and main media for self-rendered ads. getClickView
 * returns the list that renderAdView refills, so it only reflects an ad after that ad has been
 * rendered.
 */
package plugin;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.anythink.nativead.api.ATNativeAdRenderer;
import com.anythink.nativead.api.ATNativeImageView;
import com.anythink.nativead.unitgroup.api.CustomNativeAd;
import com.qm.wbsgjs.R;

import java.util.ArrayList;
import java.util.List;

public class NativeDemoRender implements ATNativeAdRenderer<CustomNativeAd> {
    /**
     * Inflated on the first createView call and returned by every later one, so all ads rendered
     * by this instance share one view tree.
     */
    View mDevelopView;
    int mNetworkType;
    Context mContext;
    //点击区域
    List<View> mClickView = new ArrayList<>();
    public NativeDemoRender(Context context) {
        mContext = context;
    }

    @Override
    public View createView(Context context, int networkType) {
        if (mDevelopView == null) {
            // Inflating with a null root means the layout root's own XML layout params are not
            // applied until a parent adds it.
            mDevelopView = LayoutInflater.from(context).inflate(R.layout.native_ad_item, null);
        }
        mNetworkType = networkType;
        // Android refuses to add a view that already has a parent, so the reused view is detached
        // before being handed back.
        if (mDevelopView.getParent() != null) {
            ((ViewGroup) mDevelopView.getParent()).removeView(mDevelopView);
        }
        return mDevelopView;
    }

    @Override
    public void renderAdView(View view, CustomNativeAd nativeAd) {
        // Cleared first so views from the previous ad don't stay clickable; the express branch
        // adds nothing, which leaves the list empty.
        mClickView.clear();
        TextView title = view.findViewById(R.id.native_ad_title);
        TextView desc = view.findViewById(R.id.native_ad_desc);
        TextView cta = view.findViewById(R.id.native_ad_install_btn);
        TextView from = view.findViewById(R.id.native_ad_from);
        FrameLayout infoContainer = view.findViewById(R.id.native_ad_content_image_area);
        final FrameLayout avatar = view.findViewById(R.id.native_ad_image);
        ATNativeImageView logoImageView = view.findViewById(R.id.native_ad_logo);

        // Everything is reset because the same views may still hold the previous ad's content.
        title.setText("");
        desc.setText("");
        cta.setText("");
        from.setText("");
        infoContainer.removeAllViews();
        avatar.removeAllViews();
        logoImageView.setImageDrawable(null);

        // getWidth() is 0 before the container has been laid out, so the width passed here can be
        // 0 on a first render.
        View mediaView = nativeAd.getAdMediaView(infoContainer, infoContainer.getWidth());

        if (nativeAd.isNativeExpress()) {
            //Express Ad: only the media view is shown
            title.setVisibility(View.GONE);
            desc.setVisibility(View.GONE);
            cta.setVisibility(View.GONE);
            logoImageView.setVisibility(View.GONE);
            avatar.setVisibility(View.GONE);
            //Remove child from parent layout.
            if (mediaView.getParent() != null) {
                ((ViewGroup) mediaView.getParent()).removeView(mediaView);
            }
            infoContainer.addView(mediaView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
        } else {
            title.setVisibility(View.VISIBLE);
            desc.setVisibility(View.VISIBLE);
            cta.setVisibility(View.VISIBLE);
            logoImageView.setVisibility(View.VISIBLE);
            avatar.setVisibility(View.VISIBLE);
            View iconView = nativeAd.getAdIconView();
            ATNativeImageView iconImageView = new ATNativeImageView(mContext);
            // An SDK-supplied icon view is used as it is and is not added to the click list; the
            // fallback image view loads the icon URL and is clickable.
            if(iconView == null){
                avatar.addView(iconImageView);
                iconImageView.setImage(nativeAd.getIconImageUrl());
                mClickView.add(iconImageView);
            }
            else{
                avatar.addView(iconView);
            }


            // With an empty AdChoice URL the logo stays visible but holds no drawable, since it
            // was cleared above.
            if (!TextUtils.isEmpty(nativeAd.getAdChoiceIconUrl())) {
                logoImageView.setImage(nativeAd.getAdChoiceIconUrl());
            }

            if (mediaView != null) {

                if (mediaView.getParent() != null) {
                    ((ViewGroup) mediaView.getParent()).removeView(mediaView);
                }
                infoContainer.addView(mediaView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
            } else {
                // Without a media view, the main image URL fills the whole content area and
                // becomes clickable.
                ATNativeImageView mainImageView = new ATNativeImageView(mContext);
                mainImageView.setImage(nativeAd.getMainImageUrl());

                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
                mainImageView.setLayoutParams(params);
                infoContainer.addView(mainImageView, params);
                mClickView.add(mainImageView);
            }

            title.setText(nativeAd.getTitle());
            desc.setText(nativeAd.getDescriptionText());
            cta.setText(nativeAd.getCallToActionText());
            if (!TextUtils.isEmpty(nativeAd.getAdFrom())) {
                from.setText(nativeAd.getAdFrom());
                from.setVisibility(View.VISIBLE);
            }else {
                from.setVisibility(View.GONE);
            }


            //add CTA button to mClickView array if you need it.
            mClickView.add(title);
            mClickView.add(desc);
            mClickView.add(cta);
        }
    }

    public List<View> getClickView() {
        return mClickView;
    }

}
