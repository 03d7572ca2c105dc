/*
 * Shows image files saved on external storage as a two-column grid of paths. The "someInt"
 * argument picks the folder: 0 scans the my_create_quotes subfolder under path_save and any other
 * value scans my_downloads. SavedPathsLoadTask lists the jpg, jpeg and png files off the main
 * thread, and its onPostExecute copies the paths into savedPaths, creates the adapter the first
 * time and only notifies it afterwards, then shows either the grid or the empty text. A scan
 * starts in onCreateView and again on every onResume, so files saved elsewhere show up on return.
 */
package com.oblebex.fragments;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.oblebex.adapters.MyCollectionAdapter;
import com.oblebex.statusandpictures.R;
import com.oblebex.utils.ApiHelper;

import org.apache.commons.io.FileUtils;

import java.io.File;
import java.util.ArrayList;

public final class MyCollectionFragment extends Fragment {

    TextView emptyText;
    RecyclerView recyclerView;
    MyCollectionAdapter adapter;
    GridLayoutManager gridLayoutManager;

    ApiHelper quotesApi;
    /**
     * The adapter holds this list, so it is updated in place with clear and addAll rather than
     * replaced.
     */
    ArrayList<String> savedPaths;

    /**
     * 0 means the created-quotes folder and any other value the downloads folder.
     */
    int mode = 0;

    public static MyCollectionFragment newInstance(int someInt) {
        MyCollectionFragment myFragment = new MyCollectionFragment();

        Bundle args = new Bundle();
        args.putInt("someInt", someInt);
        myFragment.setArguments(args);

        return myFragment;
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        View view = layoutInflater.inflate(R.layout.fragment_my_coll, viewGroup, false);
        this.savedPaths = new ArrayList<>();
        // getArguments() must be non-null, so instances are expected to come from newInstance; a
        // missing key means mode 0.
        this.mode = getArguments().getInt("someInt", 0);
        this.quotesApi = new ApiHelper(getActivity());

        this.emptyText = (TextView) view.findViewById(R.id.tv_mycoll_empty);

        this.gridLayoutManager = new GridLayoutManager(getActivity(), 2);

        this.recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView_myCollection);
        this.recyclerView.setHasFixedSize(true);
        this.recyclerView.setLayoutManager(gridLayoutManager);

        // onResume also starts a scan, so opening the fragment runs two; the adapter is created by
        // whichever finishes first and the other only refreshes it.
        new SavedPathsLoadTask().execute(new String[0]);

        setHasOptionsMenu(true);
        return view;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        // Removes every item already in the options menu and adds none.
        menu.clear();
        super.onCreateOptionsMenu(menu, menuInflater);
    }

    /**
     * A raw AsyncTask: doInBackground returns the path list as an Object and onPostExecute casts
     * it back to ArrayList<String>.
     */
    public final class SavedPathsLoadTask extends AsyncTask {
        protected void onPreExecute() {
            super.onPreExecute();
        }

        protected Object doInBackground(Object[] objArr) {
            File file;
            if (MyCollectionFragment.this.mode == 0) {
                // The folder is built as external storage root, separator, path_save, separator,
                // subfolder name, separator, with strings read through the fragment's resources.
                file = new File(Environment.getExternalStorageDirectory() + File.separator + getResources().getString(R.string.path_save) + File.separator + getString(R.string.my_create_quotes) + File.separator);
            } else {
                file = new File(Environment.getExternalStorageDirectory() + File.separator + getResources().getString(R.string.path_save) + File.separator + getString(R.string.my_downloads) + File.separator);
            }
            // The paths are gathered in a list of this task's own, which onPostExecute copies into
            // savedPaths on the main thread, where the adapter reads it.
            ArrayList<String> paths = new ArrayList<>();
            // A missing folder leaves the list empty, which leads to the empty text. Only files
            // directly inside the folder are listed (recursive is false), and Commons IO matches
            // the extensions case-sensitively, so a name ending in ".JPG" is not picked up.
            if (file.exists()) {
                for (Object next : FileUtils.listFiles(file, new String[]{"jpg", "jpeg", "png"}, false)) {
                    File file1 = (File) next;
                    String absolutePath = file1.getAbsolutePath();
                    paths.add(absolutePath);
                }
            }

            return paths;
        }

        protected void onPostExecute(Object obj) {
            // View updates are skipped once getActivity() returns null.
            if (MyCollectionFragment.this.getActivity() != null) {
                // Clearing before adding makes each scan replace the previous results instead of
                // appending duplicates.
                savedPaths.clear();
                savedPaths.addAll((ArrayList<String>) obj);
                if (MyCollectionFragment.this.adapter == null) {
                    MyCollectionFragment myCollectionFragment = MyCollectionFragment.this;
                    adapter = new MyCollectionAdapter(myCollectionFragment.getActivity(), myCollectionFragment.savedPaths);
                    recyclerView.setAdapter(adapter);
                } else {
                    adapter.notifyDataSetChanged();
                }
                // One or more paths shows the grid and hides the empty text; zero paths does the
                // reverse.
                if (MyCollectionFragment.this.savedPaths.size() > 0) {
                    MyCollectionFragment myCollectionFragment2 = MyCollectionFragment.this;
                    myCollectionFragment2.recyclerView.setVisibility(0);
                    myCollectionFragment2.emptyText.setVisibility(8);
                } else {
                    MyCollectionFragment myCollectionFragment3 = MyCollectionFragment.this;
                    myCollectionFragment3.recyclerView.setVisibility(8);
                    myCollectionFragment3.emptyText.setVisibility(0);
                }
            }
            super.onPostExecute(obj);
        }
    }

    @Override
    public void onResume() {
        // Every call to onResume rescans the folder while getActivity() is non-null, so newly
        // saved files appear.
        if (getActivity() != null) {
            // Rescanning replaces the list contents and refreshes the existing adapter.
            new MyCollectionFragment.SavedPathsLoadTask().execute(new String[0]);
        }
        super.onResume();
    }
}
