/*
 * Bottom sheet that shares files as APKs. setFiles turns the files into FileProvider content URIs,
 * builds the send intent and lists every activity that can receive it. Tapping an entry sends a
 * copy of that intent to the chosen activity and closes the sheet. The sheet offers no entries
 * until setFiles has run, since both the targets and shareIntent come from it.
 */
package galvano.app.extract.ui.applist;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.google.android.material.bottomsheet.BottomSheetDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 列出可接收 apk 的应用，把文件发送给选中的应用
 */
public final class AppListBottomSheet extends BottomSheetDialog implements AdapterView.OnItemClickListener {
    private final ListView listView;
    private Intent shareIntent;
    private List<ResolveInfo> targets = new ArrayList<>(0);

    public AppListBottomSheet(Context context) {
        super(context);
        listView = new ListView(getContext());
        listView.setOnItemClickListener(this);
        setContentView(listView);
    }

    public void setFiles(List<File> files) {
        Context context = getContext();
        ArrayList<Uri> uris = new ArrayList<>(files.size());
        for (File file : files) {
            // The authority is the package name plus ".fileprovider". A file outside the
            // provider's configured roots makes getUriForFile throw IllegalArgumentException.
            uris.add(FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file));
        }
        // One file is sent as a single EXTRA_STREAM with ACTION_SEND. Any other count, zero
        // included, is sent as a list with ACTION_SEND_MULTIPLE.
        if (uris.size() == 1) {
            shareIntent = new Intent(Intent.ACTION_SEND).putExtra(Intent.EXTRA_STREAM, uris.get(0));
        } else {
            shareIntent = new Intent(Intent.ACTION_SEND_MULTIPLE).putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
        }
        // The APK MIME type narrows the receivers. The read-grant flag lets the receiving app open
        // the content URIs.
        shareIntent.setType("application/vnd.android.package-archive").addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        final PackageManager pm = context.getPackageManager();
        targets = pm.queryIntentActivities(shareIntent, 0);
        listView.setAdapter(new ArrayAdapter<ResolveInfo>(context, android.R.layout.simple_list_item_1, targets) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView view = (TextView) super.getView(position, convertView, parent);
                // The default text would be ResolveInfo.toString, so the receiver's label replaces
                // it.
                view.setText(getItem(position).loadLabel(pm));
                return view;
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        ActivityInfo activity = targets.get(position).activityInfo;
        // The copy is made explicit for the chosen component, so shareIntent stays unchanged for
        // any later tap.
        getContext().startActivity(new Intent(shareIntent).setClassName(activity.packageName, activity.name));
        dismiss();
    }
}
