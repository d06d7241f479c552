package com.belnevio.compasspro.utils;

import android.os.Environment;
import android.util.Log;

import com.belnevio.compasspro.NVApplication;
import com.belnevio.compasspro.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

//статусный класс для управления путями сохранения фоток и видеороликов

public class FileManager {

    private static FileManager instance;
    private ArrayList<String> arrFiles = new ArrayList<>();

    public boolean fileDeleted = false;

    public static String createFileNameFromUrl(String url){
        if(url == null) return "";
        return url.replaceAll("[^a-zA-Z0-9]", "");
    }

    public static FileManager getInstance() {
        if (instance == null) {
            instance = new FileManager();
        }
        return instance;
    }

    /**
     * Stores f.toString(), which keeps the path as the File was built, while addVideo stores the
     * absolute path.
     */
    public void addPhoto(File f){
        Log.d("MediaFiles", "uri = " + f.toString());
        arrFiles.add(f.toString());
    }

    public void addVideo(File f){
        Log.d("MediaFiles", "uri = " + f.getAbsolutePath());
        arrFiles.add(f.getAbsolutePath());
    }

    /**
     * Removes only the list entry, not the file on disk, and marks fileDeleted; later indices
     * shift down by one.
     */
    public void deleteFile(int index){
        fileDeleted = true;
        arrFiles.remove(index);
    }

    public int getFilesCount(){
        return arrFiles.size();
    }

    public String getUriForPosition(int position){
        if(arrFiles.isEmpty()) return null;

        return "file:///" + arrFiles.get(position);
    }

    public String getFilesPath(){

        return NVApplication.getContext().getApplicationContext().getFilesDir().toString();
    }

    public String getPath(int position){
        if(arrFiles.isEmpty()) return null;

        return arrFiles.get(position);
    }

    public String getLastPhotoUri(){
        // On an empty list this is -1, but getUriForPosition returns null before indexing.
        int lastPosition = arrFiles.size() - 1;

        return getUriForPosition(lastPosition);
    }

    public void initPhotosPaths(){
        arrFiles.clear();

        File myDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), NVApplication.getContext().getString(R.string.folder_name));
        // A missing folder is created and the method returns with the list left empty.
        if (!myDir.exists()) {
            myDir.mkdirs();
            return;
        }

        File [] files = myDir.listFiles();
        // listFiles gives null when the path cannot be listed, which leaves the list empty;
        // otherwise every entry is added, with no filter on file type.
        if(files != null){
            // Photos are named by the millisecond they were taken, so name order is save order.
            Arrays.sort(files);
            for (File file : files){
                arrFiles.add(file.getAbsolutePath());
            }
        }
    }
}
