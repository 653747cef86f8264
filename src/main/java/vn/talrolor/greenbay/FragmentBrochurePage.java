/*
 * Shows one brochure page as a zoomable image. newInstance stores the page position in the
 * fragment arguments, and onCreateView maps it to a numbered JPEG in the brochure folder and
 * decodes it into a TouchImageView. Tapping the image collapses the host activity's menu, and the
 * bitmap is recycled when the view is destroyed.
 */
package vn.talrolor.greenbay;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class FragmentBrochurePage extends Fragment {
    TouchImageView photo;
    Bitmap bitmap;

    /**
     * The position is zero-based; onCreateView reads it back with 0 as the default.
     */
    public static FragmentBrochurePage newInstance(int position) {
        FragmentBrochurePage f = new FragmentBrochurePage();
        Bundle args = new Bundle();
        args.putInt("position", position);
        f.setArguments(args);
        return f;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        photo = (TouchImageView) inflater.inflate(R.layout.fragment_brochure_page, container, false);
        int position = getArguments().getInt("position", 0);
        // %02d pads to two digits: position 0 maps to green-01.jpg and position 9 to green-10.jpg.
        String filePath = GreenBayApplication.getInstance().getRootDirectory().getPath() + "/brochure/" + String.format("green-%02d.jpg", position + 1);
        // decodeFile returns null when the file is missing or can't be decoded, leaving the image
        // empty.
        bitmap = BitmapFactory.decodeFile(filePath);
        photo.setImageBitmap(bitmap);
        photo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The cast requires the host activity to be an ActivityBrochureSlide.
                ActivityBase.collapseHeight(((ActivityBrochureSlide)(getActivity())).menuScrollView);
            }
        });
        return photo;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        photo= null;
        // The null check covers a failed decode.
        if (bitmap != null) {
            bitmap.recycle();
        }
    }
}
