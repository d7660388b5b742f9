package com.melsadex.join.homed.mobile.user;

import android.content.Context;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * 我的下载: the programs downloaded to this phone, one file each in the app's "download" folder,
 * each row named as DownloadManager kept the program's name.
 * A long press deletes the file.
 */
public class OfflineListFragment extends ListPageFragment<File> {

    @Override
    protected void load() {
        setTitleText("我的下载");
        File[] files = new File(getActivity().getFilesDir(), "download").listFiles();
        show(files == null ? new ArrayList<File>() : new ArrayList<File>(Arrays.asList(files)));
    }

    @Override
    protected String rowText(File item) {
        return getActivity().getSharedPreferences("download", Context.MODE_PRIVATE).getString(item.getName(), item.getName());
    }

    @Override
    protected String rowDetail(File item) {
        return item.length() / (1024 * 1024) + "MB";
    }

    @Override
    protected boolean onRowLongClick(File item) {
        item.delete();
        load();
        return true;
    }
}
