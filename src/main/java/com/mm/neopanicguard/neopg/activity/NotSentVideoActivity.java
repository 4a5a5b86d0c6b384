/*
 * Lists video files left in the app's emergency_video folder on external storage and lets the user
 * play, delete or upload each one from a long-press context menu. After the views are injected,
 * the folder is scanned into videoItems, which backs the adapter. Each row stores its position as
 * a tag that the menu handlers read to find the item. Uploads run on a background thread with
 * several attempts and remove the file once the server reports success.
 */
package com.mm.neopanicguard.neopg.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.mm.neopanicguard.neopg.R;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.springframework.core.io.FileSystemResource;
import org.springframework.http.client.HttpComponentsClientHttpRequestFactory;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;

@EActivity(R.layout.activity_video_list)
public class NotSentVideoActivity extends BaseActivity {

    @ViewById
    ListView listViewVideos;

    /**
     * Replaced by a new list on each folder scan; the adapter keeps its own reference, which has
     * to be swapped whenever this one is replaced.
     */
    ArrayList<VideoItem> videoItems;

    /**
     * Set on each scan and reused to resolve file names for playing, deleting and uploading.
     */
    File fileDir;

    VideoAdapter videoAdapter;

    /**
     * Runs once the layout views are injected, so listViewVideos is non-null here.
     */
    @AfterViews
    void loadVideosFromFolder(){
        getDataFromFolder();
        videoAdapter = new VideoAdapter(videoItems);
        listViewVideos.setAdapter(videoAdapter);
        registerForContextMenu(listViewVideos);
    }

    void getDataFromFolder() {
        videoItems = new ArrayList<>();
        // The folder is emergency_video/<package name>/ under the external storage root.
        fileDir = new File(Environment.getExternalStorageDirectory(), "/emergency_video/"
                + getPackageName()
                + "/");
        String[] names = fileDir.list();
        // list() returns null when the folder is missing or unreadable, and the list then stays
        // empty.
        if (names == null) {
            return;
        }
        for (String venue : names) {
            // Only the file name is known here; the length is empty and there is no thumbnail.
            videoItems.add(new VideoItem(venue, "", null));
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        ListView lv = (ListView) v;
        AdapterView.AdapterContextMenuInfo acmi = (AdapterView.AdapterContextMenuInfo) menuInfo;

        // retrieve the position of the current item
        final int position = (Integer) acmi.targetView.getTag();
        // Item ids 0, 1 and 2 are what the switch in onContextItemSelected matches for play,
        // delete and send.
        menu.add(0, 0, 0, "Play");
        menu.add(0, 1, 0, "Delete");
        menu.add(0, 2, 0, "Send");
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();

        // The row tag set in getView gives the index into videoItems.
        int position = (Integer) info.targetView.getTag();
        VideoItem item2 = videoItems.get(position);
        switch (item.getItemId()) {
            case 0:
                File file = new File(fileDir, item2.path);
                // A player reads the file through the app's FileProvider, granted for this intent.
                Uri uri = FileProvider.getUriForFile(this, "com.mm.safer.fileprovider", file);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                intent.setDataAndType(uri, "video/*");
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                startActivity(intent);
                break;
            case 1:
                File targetFile = new File(fileDir,item2.path);
                targetFile.delete();
                // The folder is rescanned afterwards, so the list reflects what is actually on
                // disk.
                getDataFromFolder();
                // getDataFromFolder built a new list, so the adapter must be pointed at it before
                // notifying.
                videoAdapter.videoItems = videoItems;
                videoAdapter.notifyDataSetChanged();
                break;
            case 2:
                // Returns immediately; the upload itself runs in the background.
                uploadVideos(item2.path);
                break;
        }

        return super.onContextItemSelected(item);
    }

    /**
     * One row per file; path holds the name relative to fileDir.
     */
    public static class VideoItem {
        private Bitmap bitmap;

        private String lenght;

        private String path;

        public VideoItem(String path, String lenght, Bitmap bitmap) {
            this.path = path;
            this.lenght = lenght;
            this.bitmap = bitmap;
        }
    }

    private class VideoAdapter extends BaseAdapter {

        ArrayList<VideoItem> videoItems;

        public VideoAdapter(ArrayList<VideoItem> videoItems) {
            this.videoItems = videoItems;
        }

        @Override
        public int getCount() {
            return videoItems.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position itself rather than the VideoItem.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A fresh row is inflated on every call and convertView is not reused.
            LayoutInflater inflater = LayoutInflater.from(NotSentVideoActivity.this);
            VideoItem item = videoItems.get(position);

            View root = inflater.inflate(R.layout.item_video, null);

            ImageView videoImage = (ImageView) root.findViewById(R.id.videoImage);
            TextView pathTextView = (TextView) root.findViewById(R.id.path);
            TextView lenghtTextView = (TextView) root.findViewById(R.id.lenght);

            videoImage.setImageURI(Uri.parse(new File(item.path).getPath()));
            lenghtTextView.setText(item.lenght);
            pathTextView.setText(item.path);

            // This position tag is what the context menu handlers read back.
            root.setTag(position);

            return root;
        }
    }

    @Background
    void uploadVideos(String path) {
        // On API levels 16 to 18 the template switches to the HttpComponents request factory
        // before uploading.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN
                && Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            apiAction.getRestTemplate().setRequestFactory(new HttpComponentsClientHttpRequestFactory());
        }

        String brand = Build.VERSION.SDK_INT + "_" + Build.MANUFACTURER + "_" + Build.MODEL + "_" + Build.DEVICE + "_" + Build.PRODUCT;
        brand = ("android_" + brand);
        try {
            brand = URLEncoder.encode(brand, "UTF-8");
        } catch (UnsupportedEncodingException e) {

        }
        File f = new File(fileDir, path);
        Log.d(getClass().getSimpleName(), f.getName());
        Log.d(getClass().getSimpleName(), f.getPath());
        MultiValueMap<String, Object> parts = new LinkedMultiValueMap<>();
        FileSystemResource fileSystemResource = new FileSystemResource(f);
        // Sent as a multipart form, with the file under the part name file.
        parts.add("file", fileSystemResource);

        // up to 5 attempts; the file is deleted once the upload succeeds
        for (int i = 0; i < 5; i++) {
            try {
                // A false isSuccess and a thrown exception both use up an attempt; after five
                // failures the file stays in the folder.
                if (apiAction.uploadVideoFile(parts).isSuccess()) {
                    f.delete();
                    break;
                }
            } catch (Exception e) {
                Log.w(getClass().getSimpleName(), "Upload attempt " + (i + 1) + " failed", e);
            }
        }
    }
}
