/*
 * The form's category arrives as a ReportCategory extra, and each picked picture is copied into
 * the cache directory and counted. Send builds a multipart map from the category, the text, the
 * anonymous flag and the files, then passes it to apiAction.sendReport. uploadReportShowResult
 * closes the progress dialog shown on Send, then either shows a toast and finishes or shows an
 * error.
 */
package com.mm.neopanicguard.neopg.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.mm.neopanicguard.neopg.R;
import com.mm.neopanicguard.neopg.objects.DefaultJsonResponse;
import com.mm.neopanicguard.neopg.objects.ReportCategory;

import org.springframework.core.io.FileSystemResource;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Report form of one category: free text, optional pictures, optionally anonymous. Sent to the
 * server as a user document.
 */
public class ReportActivity extends BaseActivity {
    /**
     * Request code that marks a returning image pick in onActivityResult.
     */
    private static final int PICK_IMAGE = 3001;

    TextView reportName;
    ImageButton reportAddImage;
    TextView reportImageCount;
    EditText reportEdit;
    CheckBox isAnonymous;

    ReportCategory category;
    /**
     * Cached copies of the picked pictures, in pick order; their count is the number shown.
     */
    final List<File> images = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report);
        // The starting intent must carry a ReportCategory under report_extra; its title fills the
        // header.
        category = (ReportCategory) getIntent().getSerializableExtra("report_extra");
        reportName.setText(category.title);
        reportImageCount.setText(String.valueOf(images.size()));
    }

    void onClick(View view) {
        int id = view.getId();
        if (id == R.id.report_add_image) {
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("image/*");
            startActivityForResult(intent, PICK_IMAGE);
        } else if (id == R.id.anonymous_ll) {
            isAnonymous.setChecked(!isAnonymous.isChecked());
        } else if (id == R.id.report_send) {
            showProgressDialog();
            sendReport();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick, or one that returns no content URI, changes nothing.
        if (requestCode == PICK_IMAGE && resultCode == RESULT_OK && data != null && data.getData() != null) {
            File file = copyToCache(data.getData());
            if (file != null) {
                images.add(file);
                reportImageCount.setText(String.valueOf(images.size()));
            }
        }
    }

    private File copyToCache(Uri uri) {
        // The name comes from the current list size: the first pick writes report_0.jpg and the
        // second report_1.jpg, so a name matches the file's position in images.
        File file = new File(getCacheDir(), "report_" + images.size() + ".jpg");
        try (InputStream in = getContentResolver().openInputStream(uri); OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) > 0) {
                out.write(buffer, 0, read);
            }
            return file;
        } catch (Exception e) {
            // Any failure to open or copy the content returns null, and the caller then skips the
            // picture.
            return null;
        }
    }

    void sendReport() {
        MultiValueMap<String, Object> map = new LinkedMultiValueMap<>();
        map.add("category_id", String.valueOf(category.id));
        map.add("category", category.title);
        map.add("description", reportEdit.getText().toString());
        // The anonymous checkbox is sent as the text 1 or 0.
        map.add("anonymous", isAnonymous.isChecked() ? "1" : "0");
        for (File image : images) {
            // Each picture is a separate images[] entry under the same key, in pick order.
            map.add("images[]", new FileSystemResource(image));
        }
        DefaultJsonResponse response = null;
        try {
            response = apiAction.sendReport(map);
        } catch (Exception ignored) {
        }
        // A null response, whether the call threw or returned nothing, is shown as a lost
        // connection. Otherwise the server's success flag and flattened error decide the outcome.
        if (response == null) {
            uploadReportShowResult(false, getString(R.string.lost_data_connection));
        } else {
            uploadReportShowResult(response.isSuccess(), response.flatError());
        }
    }

    public void uploadReportShowResult(boolean state, String string) {
        hideProgressDialog();
        // Only success closes the form; on failure it stays open with its text and pictures.
        if (state) {
            Toast.makeText(this, R.string.report_sent, Toast.LENGTH_LONG).show();
            finish();
        } else {
            showErrorDialog(string);
        }
    }
}
