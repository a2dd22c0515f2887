/*
 * Builds an Android chooser that offers camera-capture apps and content-picking apps for a picture
 * or PDF attachment, then turns the picked result into files in app-private "images" and "pdfs"
 * directories. The camera intents share one output Uri kept in a static field, and
 * getPickAttachmentResultUri falls back to it, so the chooser must be built before the result is
 * read. handleAttachmentPicked passes a 400x400 JPEG thumbnail to the application's listener. It
 * then stores the full attachment, either by copying the PDF stream or by reloading the image
 * through Glide with each side kept within 4032 pixels. The other static methods list, copy,
 * decode and delete these files by name.
 */
package dk.velvatec.patterns.shared.helpers;

import android.Manifest;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Parcelable;
import android.provider.MediaStore;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.FileProvider;
import androidx.documentfile.provider.DocumentFile;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.api.client.util.IOUtils;

import dk.velvatec.patterns.shared.R;
import dk.velvatec.patterns.shared.app.SharedActivity;
import dk.velvatec.patterns.shared.app.SharedApplication;
import dk.velvatec.patterns.shared.enums.AttachmentType;
import dk.velvatec.patterns.shared.enums.RequestCode;
import dk.velvatec.patterns.shared.model.Settings;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

public class AttachmentHelper
{
    /**
     * Output Uri given to every camera intent of the most recently built chooser. It is replaced
     * on each getCameraIntents call and is null when there is no external cache directory.
     */
    private static Uri mImageUri;
    public static Uri getImageUri()
    {
        return mImageUri;
    }

    /**
     * Reads the requested permissions from the package info and matches CAMERA case-insensitively.
     * It returns false when the package is not found or requests no permissions.
     */
    private static boolean hasCameraPermissionInManifest(Context context)
    {
        String packageName = context.getPackageName();
        boolean hasCameraPermissionInManifest = false;
        try
        {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_PERMISSIONS);
            String[] declaredPermissions = packageInfo.requestedPermissions;
            if (declaredPermissions != null && declaredPermissions.length > 0)
            {
                for (String declaredPermission : declaredPermissions)
                {
                    if (declaredPermission.equalsIgnoreCase(Manifest.permission.CAMERA))
                    {
                        hasCameraPermissionInManifest = true;
                        break;
                    }
                }
            }
        } catch (PackageManager.NameNotFoundException e)
        {
            System.out.println("Permission name not found");
        }
        return hasCameraPermissionInManifest;
    }

    /**
     * True only on API 23 or higher when the manifest requests CAMERA but it has not been granted
     * at runtime. If the manifest does not request CAMERA, this returns false and the camera
     * intents stay in the chooser.
     */
    public static boolean isExplicitCameraPermissionRequired(Context context)
    {
        // noinspection SimplifiableIfStatement
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
        {
            return hasCameraPermissionInManifest(context) && context.checkSelfPermission(Manifest.permission.CAMERA) !=
                    PackageManager.PERMISSION_GRANTED;
        }
        return false;
    }

    public static void startPickAttachmentActivity(SharedActivity activity, AttachmentType attachmentType)
    {
        // The result comes back under RequestCode.PickAttachmentChooser, and the caller then
        // resolves it with getPickAttachmentResultUri.
        activity.startActivityForResult(getPickAttachmentChooserIntent(activity, attachmentType), RequestCode.PickAttachmentChooser.getInt());
    }

    /**
     * Camera intents (pictures only) come first, then the file-picking intents. The last one
     * becomes the chooser's main target and the rest go into EXTRA_INITIAL_INTENTS. For example, 2
     * camera intents and 3 pickers make the third picker the target, with 4 initial intents.
     */
    private static Intent getPickAttachmentChooserIntent(Context context, AttachmentType attachmentType)
    {
        List<Intent> allIntents = new ArrayList<>();
        PackageManager packageManager = context.getPackageManager();

        // collect all camera intents if Camera permission is available
        if (attachmentType == AttachmentType.Picture && !isExplicitCameraPermissionRequired(context))
        {
            allIntents.addAll(AttachmentHelper.getCameraIntents(context, packageManager));
        }

        allIntents.addAll(getFileIntents(packageManager, attachmentType));

        Intent target;
        if (allIntents.isEmpty())
        {
            // When no app handles either kind of intent, an empty intent is wrapped so the chooser
            // can still be started.
            target = new Intent();
        } else
        {
            target = allIntents.get(allIntents.size() - 1);
            // The target is removed from the list so it does not also appear among the initial
            // intents.
            allIntents.remove(allIntents.size() - 1);
        }

        Intent chooserIntent = Intent.createChooser(target, context.getString(attachmentType == AttachmentType
                .Picture ? R.string.pick_image_intent_chooser_title : R.string.pick_pdf_intent_chooser_title));

        // Add all other intents
        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, allIntents.toArray(new Parcelable[0]));

        return chooserIntent;
    }

    /**
     * Get all Camera intents for capturing image using device camera apps.
     */
    private static List<Intent> getCameraIntents(Context context, PackageManager packageManager)
    {
        List<Intent> allIntents = new ArrayList<>();

        // collect all camera intents
        Intent captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        List<ResolveInfo> listCam = packageManager.queryIntentActivities(captureIntent, 0);
        // One fresh output Uri is made per chooser and shared by all camera apps, so whichever app
        // is chosen writes to the file that getPickAttachmentResultUri later returns.
        mImageUri = AttachmentHelper.getCaptureImageOutputUri(context);
        for (ResolveInfo res : listCam)
        {
            // Each resolved activity gets its own copy, pinned by component and package, so the
            // chooser lists every camera app explicitly.
            Intent intent = new Intent(captureIntent);
            intent.setComponent(new ComponentName(res.activityInfo.packageName, res.activityInfo.name));
            intent.setPackage(res.activityInfo.packageName);
            // Without an external cache directory, EXTRA_OUTPUT is left out of the intent.
            if (mImageUri != null)
            {
                intent.putExtra(MediaStore.EXTRA_OUTPUT, mImageUri);
            }
            allIntents.add(intent);
        }
        return allIntents;
    }

    /*
     * Get all intents for getting a file from one of the apps of the device that handle the attachment type.
     */
    private static List<Intent> getFileIntents(PackageManager packageManager, AttachmentType attachmentType)
    {
        List<Intent> allIntents = new ArrayList<>();

        // Each activity that answers ACTION_GET_CONTENT for the type's MIME type gets its own
        // explicit intent, built the same way as the camera ones.
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType(attachmentType.getMimeType());
        List<ResolveInfo> resInfo = packageManager.queryIntentActivities(intent, 0);
        for (ResolveInfo resolveInfo : resInfo)
        {
            Intent pickIntent = new Intent(intent);
            pickIntent.setComponent(new ComponentName(resolveInfo.activityInfo.packageName, resolveInfo.activityInfo.name));
            pickIntent.setPackage(resolveInfo.activityInfo.packageName);
            allIntents.add(pickIntent);
        }

        // Remove the documents UI activity from the list
        for (Intent pickIntent : allIntents)
        {
            // Only the first entry whose component class is
            // com.android.documentsui.DocumentsActivity is removed. The break right after the
            // remove keeps the for-each iterator from advancing over the changed list.
            if (pickIntent.getComponent() != null && pickIntent.getComponent().getClassName().equals("com.android.documentsui.DocumentsActivity")) {
                allIntents.remove(pickIntent);
                break;
            }
        }

        return allIntents;
    }

    /*
     * Get URI to image received from capture by camera.
     */
    private static Uri getCaptureImageOutputUri(Context context)
    {
        Uri outputFileUri = null;
        File externalCacheDir = context.getExternalCacheDir();
        if (externalCacheDir != null) {
            // The file name is a random UUID inside the external cache directory, and the file is
            // exposed through the FileProvider whose authority is the activity's package name plus
            // ".fileprovider". The file itself is not created here.
            outputFileUri = FileProvider.getUriForFile(SharedApplication.getContext(), SharedApplication.getActivity().getPackageName() + ".fileprovider", new File(externalCacheDir.getPath(), UUID.randomUUID().toString()));
        }
        return outputFileUri;
    }

    /**
     * The result counts as a camera capture unless data carries a Uri and an action other than
     * ACTION_IMAGE_CAPTURE. When data is null, isCamera stays true, so the condition
     * short-circuits before data.getData() and mImageUri is returned; otherwise the picked content
     * Uri is returned.
     */
    public static Uri getPickAttachmentResultUri(Intent data)
    {
        boolean isCamera = true;
        if (data != null && data.getData() != null)
        {
            String action = data.getAction();
            isCamera = action != null && action.equals(MediaStore.ACTION_IMAGE_CAPTURE);
        }

        return isCamera || data.getData() == null ? mImageUri : data.getData();
    }

    /**
     * Does nothing when no listener is registered or no thumbnail can be made. A single random
     * UUID names both the attachment reported to the listener and the file saved afterwards, so
     * the two match.
     */
    public static void handleAttachmentPicked(final Uri attachmentUri, Bitmap bitmap, final AttachmentType attachmentType)
    {
        // The settings' compression factor is used as the JPEG quality for both the thumbnail and
        // the full image.
        final int compressionFactor = Settings.getInstance().getPictureQuality().getCompressionFactor();
        final String fileName = UUID.randomUUID().toString();
        if (SharedApplication.getAttachmentPickedListener() != null)
        {
            // extractThumbnail scales and centre-crops the bitmap to 400x400.
            Bitmap thumbnailBitmap = ThumbnailUtils.extractThumbnail(bitmap, 400, 400);
            if (thumbnailBitmap == null)
            {
                return;
            }
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            thumbnailBitmap.compress(Bitmap.CompressFormat.JPEG, compressionFactor, bos);
            // The listener runs before the full file is written. For images the save happens later
            // in a posted task, so the file may not exist yet when the listener is called.
            SharedApplication.getAttachmentPickedListener().didPickAttachment(bos.toByteArray(), fileName, attachmentType);
            try
            {
                bos.flush();
                bos.close();
                // Both bitmaps are recycled here, so the caller must not use the passed bitmap
                // after this call.
                thumbnailBitmap.recycle();
                bitmap.recycle();
            } catch (IOException e)
            {
                System.out.println("Exception creating Thumbnail: " + e);
            }

            // Dispatches on the MIME string, and any other MIME string stores no full file. PDFs
            // are copied synchronously.
            switch (attachmentType.getMimeType())
            {
                case "application/pdf":
                    savePDFAsFile(attachmentUri, fileName);
                    break;
                case "image/*":
                    // The calling thread needs a Looper, because the no-argument Handler
                    // constructor binds to the current thread's looper.
                    new Handler().post(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            // Glide decodes from the Uri and downsamples so neither side exceeds
                            // 4032. For example, an 8064x6048 source arrives as 4032x3024 before
                            // being JPEG-compressed and saved.
                            Glide.with(SharedApplication.getContext()).asBitmap().load(attachmentUri).downsample(DownsampleStrategy.AT_MOST).into(new CustomTarget<Bitmap>(4032, 4032)
                            {
                                @Override
                                public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition)
                                {
                                    // A recycled bitmap is skipped, and then no picture file is
                                    // written.
                                    if (!resource.isRecycled())
                                    {
                                        ByteArrayOutputStream bos2 = new ByteArrayOutputStream();
                                        resource.compress(Bitmap.CompressFormat.JPEG, compressionFactor, bos2);
                                        savePictureAsFile(bos2.toByteArray(), fileName);
                                        try
                                        {
                                            bos2.flush();
                                            bos2.close();
                                        } catch (IOException e)
                                        {
                                            System.out.println("Exception creating Picture: " + e);
                                        }
                                    }
                                }

                                // Nothing is held to release, because the bitmap is used only
                                // inside onResourceReady.
                                @Override
                                public void onLoadCleared(@Nullable Drawable placeholder)
                                {

                                }
                            });
                        }
                    });
                    break;
            }
        }
    }

    public static File getPictureFile(String fileName)
    {
        return new File(getPictureDirectory(), fileName);
    }

    public static File getPictureDirectory()
    {
        // getDir creates the private directory if it is missing. The pictures live here under
        // their UUID names.
        return new ContextWrapper(SharedApplication.getContext()).getDir("images", Context.MODE_PRIVATE);
    }

    public static File getPDFDirectory()
    {
        return new ContextWrapper(SharedApplication.getContext()).getDir("pdfs", Context.MODE_PRIVATE);
    }

    /**
     * Deletes every entry of the picture directory. Failures are only logged, and the loop carries
     * on.
     */
    static void deleteAllPictures()
    {
        File[] pictureFiles = getPictureDirectory().listFiles();
        if (pictureFiles != null && pictureFiles.length > 0)
        {
            for (File pictureFile : pictureFiles)
            {
                if (!pictureFile.delete())
                {
                    System.out.println("File could not be deleted");
                }
            }
        }
    }

    static void deleteAttachment(AttachmentType attachmentType, String fileName)
    {
        // The Picture type uses the images directory, and every other type uses the pdfs
        // directory.
        File dir = attachmentType == AttachmentType.Picture ? getPictureDirectory() : getPDFDirectory();
        File file = new File(dir, fileName);
        if (!file.delete())
        {
            System.out.println("File could not be deleted");
        }
    }

    /**
     * Overwrites any existing file of that name. Errors are logged, not thrown, so a failed write
     * can leave a partial or empty file.
     */
    private static void savePictureAsFile(byte[] bytes, String fileName)
    {
        File file = new File(getPictureDirectory(), fileName);
        FileOutputStream fileOutputStream = null;
        try
        {
            fileOutputStream = new FileOutputStream(file);
            fileOutputStream.write(bytes);
        } catch (FileNotFoundException e)
        {
            System.out.println("File not found" + e);
        } catch (IOException e)
        {
            System.out.println("Exception while writing file " + e);
        } finally
        {
            if (fileOutputStream != null)
            {
                try
                {
                    fileOutputStream.flush();
                    fileOutputStream.close();
                } catch (IOException e)
                {
                    System.out.println("Error while closing stream: " + e);
                }
            }
        }
    }

    /**
     * Streams the content Uri into the pdfs directory. A null stream from the resolver leaves an
     * empty file behind, because the output file is opened first.
     */
    private static void savePDFAsFile(Uri uri, String fileName)
    {
        File file = new File(getPDFDirectory(), fileName);
        FileOutputStream fileOutputStream = null;
        try
        {
            fileOutputStream = new FileOutputStream(file);
            InputStream inputStream = SharedApplication.getActivity().getContentResolver().openInputStream(uri);
            if (inputStream != null)
            {
                IOUtils.copy(inputStream, fileOutputStream);
            }
        } catch (FileNotFoundException e)
        {
            System.out.println("File not found" + e);
        } catch (IOException e)
        {
            System.out.println("Exception while writing file " + e);
        } finally
        {
            if (fileOutputStream != null)
            {
                try
                {
                    fileOutputStream.flush();
                    fileOutputStream.close();
                } catch (IOException e)
                {
                    System.out.println("Error while closing stream: " + e);
                }
            }
        }
    }

    public static File getPDFFile(String fileName)
    {
        // Resolves to the same path as new File(getPDFDirectory(), fileName), built by string
        // concatenation.
        return new File(getPDFDirectory() + "/" + fileName);
    }

    /**
     * First decodes only the bounds, then halves both sides and doubles inSampleSize while either
     * side exceeds 1024. For example, 4032x3024 goes to 2016x1512 (2), then 1008x756 (4), and
     * stops there. For an unreadable file the bounds are -1, so the loop exits at once and the
     * final decode returns null.
     */
    public static Bitmap getBitmapFromFile(String fileName)
    {
        final int REQUIRED_SIZE = 1024;

        //Decode image size
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(getPictureDirectory() + "/" + fileName, options);

        int scaleHeight = options.outHeight;
        int scaleWidth = options.outWidth;
        options.inJustDecodeBounds = false;
        options.inSampleSize = 1;

        while (true)
        {
            if (scaleHeight > REQUIRED_SIZE || scaleWidth > REQUIRED_SIZE)
            {
                options.inSampleSize *= 2;
                scaleHeight /= 2;
                scaleWidth /= 2;
            } else
            {
                break;
            }
        }

        return BitmapFactory.decodeFile(getPictureDirectory() + "/" + fileName, options);
    }

    static List<File> getPictureFiles()
    {
        // Arrays.asList returns a fixed-size list, so callers cannot add to it or remove from it.
        // When the directory cannot be listed, a new empty ArrayList comes back instead.
        File[] files = getPictureDirectory().listFiles();
        if (files != null)
        {
            return Arrays.asList(files);
        }
        return new ArrayList<>();
    }

    static List<File> getPDFFiles()
    {
        File[] files = getPDFDirectory().listFiles();
        if (files != null)
        {
            return Arrays.asList(files);
        }
        return new ArrayList<>();
    }

    static List<String> getPictureFileNames()
    {
        String[] files = getPictureDirectory().list();
        if (files != null)
        {
            return Arrays.asList(files);
        }
        return new ArrayList<>();
    }

    static List<String> getPDFFileNames()
    {
        String[] files = getPDFDirectory().list();
        if (files != null)
        {
            return Arrays.asList(files);
        }
        return new ArrayList<>();
    }

    /**
     * Copies the named file from a document tree into the images directory under the same name.
     * Nothing happens if the tree has no such file.
     */
    static void copyPicture(DocumentFile directory, String fileName)
    {
        DocumentFile source = directory.findFile(fileName);
        if (source != null)
        {
            AttachmentHelper.saveAttachmentAsFile(source.getUri(), fileName, AttachmentHelper.getPictureDirectory());
        }
    }

    static void copyPDF(DocumentFile directory, String fileName)
    {
        DocumentFile source = directory.findFile(fileName);
        if (source != null)
        {
            AttachmentHelper.saveAttachmentAsFile(source.getUri(), fileName, AttachmentHelper.getPDFDirectory());
        }
    }

    /**
     * Shared copy routine for copyPicture and copyPDF. It overwrites any existing file, and its
     * errors are only logged.
     */
    private static void saveAttachmentAsFile(Uri uri, String fileName, File directory)
    {
        File file = new File(directory, fileName);
        FileOutputStream fileOutputStream = null;
        try
        {
            fileOutputStream = new FileOutputStream(file);
            InputStream inputStream = SharedApplication.getActivity().getContentResolver().openInputStream(uri);
            if (inputStream != null)
            {
                IOUtils.copy(inputStream, fileOutputStream);
            }
        } catch (FileNotFoundException e)
        {
            System.out.println("File not found" + e);
        } catch (IOException e)
        {
            System.out.println("Exception while writing file " + e);
        } finally
        {
            if (fileOutputStream != null)
            {
                try
                {
                    fileOutputStream.flush();
                    fileOutputStream.close();
                } catch (IOException e)
                {
                    System.out.println("Error while closing stream: " + e);
                }
            }
        }
    }
}
