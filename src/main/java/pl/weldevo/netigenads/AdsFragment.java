/*
 * Shows an ad image in a fragment with a close control, reports a click on the image or the close
 * areas to WeldevoAdsEngine, and then removes itself. A bitmap can arrive before the view exists.
 * In that case sendAdImageBitmap holds it in a static field until onCreateView applies it, and
 * dismiss clears that field.
 */
package pl.weldevo.netigenads;

import android.app.Fragment;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

public class AdsFragment extends Fragment {
    private RelativeLayout rootLayout;
    private RelativeLayout adLayout;
    private ImageView adImage;
    private ImageView closeImage;
    /**
     * True only between onCreateView and dismiss. It decides whether an incoming bitmap is applied
     * now or held for later.
     */
    private boolean created;
    /**
     * Static, so a pending bitmap is shared by every instance of this fragment.
     */
    private static Bitmap bitmapToAdd;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.ad_layout, container, false);

        closeImage = (ImageView) rootView.findViewById(R.id.closeAdImageView);
        closeImage.setOnClickListener(closeClickListener);
        adLayout = (RelativeLayout) rootView.findViewById(R.id.adImageLayout);
        rootLayout = (RelativeLayout) rootView.findViewById(R.id.rootAdsFragmentLayout);
        rootLayout.setOnClickListener(closeClickListener);
        adImage = (ImageView) rootView.findViewById(R.id.adImageView);
        adImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WeldevoAdsEngine.getInstance().adClick();
                dismiss();
            }
        });

        created = true;
        // Applies a bitmap that was sent before the views above were looked up.
        if (bitmapToAdd != null)setAdImageBitmap(bitmapToAdd);

        return rootView;
    }

    private View.OnClickListener closeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            WeldevoAdsEngine.getInstance().adClose();
            dismiss();
        }
    };

    private void dismiss() {
        // Clearing the shared bitmap first keeps a later fragment from showing this ad again.
        bitmapToAdd = null;
        getFragmentManager().beginTransaction().remove(this).commit();
        created = false;
    }

    public void sendAdImageBitmap(final Bitmap bitmap) {
        if (created) setAdImageBitmap(bitmap);
        else bitmapToAdd = bitmap;
    }

    private void setAdImageBitmap(final Bitmap bitmap) {
        final int width = bitmap.getWidth();
        final int height = bitmap.getHeight();
        final ViewGroup.LayoutParams adLayoutParams = adLayout.getLayoutParams();
        final float shadowSize = 1.11f;
        // Makes the container 11% larger than the bitmap. For example, a 200x100 bitmap gives a
        // 222x111 container after the int cast.
        adLayoutParams.width = (int) (width * shadowSize);
        adLayoutParams.height = (int) (height * shadowSize);
        adImage.setImageBitmap(bitmap);
    }
}
