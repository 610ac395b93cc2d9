/*
 * Shows one page of the selection grid: the four ImageViews imageView0 to imageView3 each get
 * picture number pageI*4+i, and each view is tagged with that number for
 * SelectionActivity.onImageClick. Each picture comes from the saved colored copy in the "bitmaps"
 * directory when one exists, otherwise from the bundled drawable of the same name.
 */
package com.obtanix.coloringprincess.selection;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.infocombinat.coloringlib.ImageSaver;
import com.obtanix.coloringprincess.R;

public class SelectionFragment extends Fragment {
    public static final int ITEMS_PER_PAGE=4;

    /**
     * Read from the arguments in onCreate, so it is restored whenever the fragment is recreated
     * with its arguments.
     */
    private int pageI;

    static SelectionFragment newInstance(int pageI) {
        SelectionFragment f = new SelectionFragment();

        // Supply index input as an argument.
        Bundle args = new Bundle();
        // Passed through arguments rather than a constructor so that recreation through the
        // no-argument constructor keeps the page index.
        args.putInt("pageI", pageI);
        f.setArguments(args);

        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            pageI = getArguments().getInt("pageI");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout resource that'll be returned
        View rootView  = inflater.inflate(R.layout.selection_fragment, null);
        String argument = "imageView";

        for(int i=0;i<ITEMS_PER_PAGE;i++){
            // Looks the id up by name, so the layout must define imageView0 to imageView3.
            int cellId = getResources().getIdentifier(argument+i,"id",getActivity().getPackageName());
            ImageView imageView = rootView.findViewById(cellId);
            // For example, page 3 with i = 2 gives 14; pages 0 to 15 cover pictures 0 to 63.
            int id = pageI*ITEMS_PER_PAGE+i;
            imageView.setImageBitmap(loadBitmap(id));
            imageView.setTag(id);
        }
        return rootView;
    }

    private Bitmap loadBitmap(int i){
        Bitmap bitmap;
        // Picture 14 gives "pic_14m", so it reads the saved file pic_14m.png or the drawable
        // pic_14m.
        String pic_name = "pic_"+i+"m";

        // prefer the saved colored picture, fall back to the bundled drawable
        ImageSaver imageSaver = new ImageSaver(getActivity());
        bitmap = imageSaver.setFileName(pic_name+".png")
                .setDirectoryName("bitmaps").load();

        if(bitmap == null){
            int res = getResources().getIdentifier(pic_name, "drawable", getActivity().getPackageName());

            bitmap = BitmapFactory.decodeResource(
                    getResources(), res);
        }
        return bitmap;

    }
}
