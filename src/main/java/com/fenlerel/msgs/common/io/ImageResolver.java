/*
 * Turns a Uri into a local image file named id inside directory, together with a matrix that
 * corrects the image's stored rotation. resolve first classifies the Uri. File Uris, and content
 * Uris whose MediaStore DATA column names an existing file, are read in place. Other DATA paths
 * are parsed as file, ftp, http or https URLs, and content Uris with no usable path are opened as
 * streams. Remote and stream sources are first copied to a randomly named temporary file in the
 * same directory, then passed to resolveLocalFile and deleted. resolveLocalFile copies the image,
 * or re-encodes it scaled to fit maxSize, and takes its orientation from EXIF, then from
 * MediaStore, defaulting to upright.
 */
package com.fenlerel.msgs.common.io;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapRegionDecoder;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.Rect;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.MediaStore;

import com.fenlerel.msgs.common.geometry.MatrixUtils;
import com.fenlerel.msgs.common.geometry.Size;
import com.fenlerel.msgs.common.system.error.NonFatalException;
import com.fenlerel.msgs.utils.MsgsLogger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

public class ImageResolver {

    public static final MsgsLogger logger = MsgsLogger.get(ImageResolver.class);

    public static final String URL_PROTOCOL_FILE = "file";
    public static final String URL_PROTOCOL_FTP = "ftp";
    public static final String URL_PROTOCOL_HTTP = "http";
    public static final String URL_PROTOCOL_HTTPS = "https";
    public static final String SCHEME_CONTENT = "content";
    public static final String SCHEME_FILE = "file";

    /**
     * Protocols that resolveFromUrl downloads; a URL whose protocol is neither file nor one of
     * these resolves to no location.
     */
    public static final List<String> URL_PROTOCOLS_REMOTE = Arrays.asList(URL_PROTOCOL_FTP, URL_PROTOCOL_HTTP, URL_PROTOCOL_HTTPS);

    /**
     * Source URI to resolve
     */
    private Uri uri;

    /**
     * Name of the output file within the directory
     */
    private String id;

    /**
     * Used for content-resolver queries, for the MediaStore orientation lookup and for opening
     * content streams.
     */
    private Context context;

    /**
     * Directory where the output and temporary files are stored
     */
    private File directory;

    /**
     * Max size; larger images are scaled down to fit
     */
    private Size maxSize;

    /**
     * For EDIT, SEND and VIEW, the stream extra wins over the intent data, and the returned
     * fixed-size list holds exactly one element, which is null when neither is set. SEND_MULTIPLE
     * returns the stream extra list as delivered, and every other action gives an empty list.
     */
    public static List<Uri> collectInsertUris(Intent intent) {
        String action = intent.getAction();

        List<Uri> list;
        if (Intent.ACTION_EDIT.equals(action) || Intent.ACTION_SEND.equals(action) || Intent.ACTION_VIEW.equals(action)) {
            Uri uri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
            if (uri == null) uri = intent.getData();
            list = Arrays.asList(uri);
        } else if (Intent.ACTION_SEND_MULTIPLE.equals(action)) {
            list = intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        } else {
            list = new ArrayList<Uri>();
        }

        return list;
    }

    /**
     * A random UUID becomes the output file name, so repeated resolves of one Uri write distinct
     * files.
     */
    public ImageResolver(Context context, File directory, Size maxSize, Uri uri) {
        this(context, directory, maxSize, uri, UUID.randomUUID().toString());
    }

    public ImageResolver(Context context, File directory, Size maxSize, Uri uri, String id) {
        this.context = context;
        this.directory = directory;
        this.maxSize = maxSize;
        this.id = id;
        this.uri = uri;
    }

    /**
     * Dispatches on the concrete Location subtype. It returns null when no supported location is
     * found, or when resolveLocalFile can't measure the image.
     */
    public Result resolve() throws Throwable {
        Location location = resolveLocation();
        return location instanceof LocationFileLocal ? resolveLocalFile((LocationFileLocal) location) :
                location instanceof LocationFileRemote ? resolveRemoteFile((LocationFileRemote) location) :
                location instanceof LocationContentStream ? resolveContentStream((LocationContentStream) location) : null;
    }

    private Result resolveContentStream(LocationContentStream location) throws Throwable {
        File temp = createTempFile();

        // Stream failures arrive wrapped in NonFatalException and propagate out of resolve.
        location.download(temp);

        // The content is first written to a file because sizing, EXIF reading and tiled decoding
        // below all work from a file path.
        Result result = resolveLocalFile(new LocationFileLocal(temp));

        deleteTempFile(temp);

        return result;
    }

    /**
     * Follows the same temp-file steps as resolveContentStream, but the bytes come from
     * FileUtils.downloadUrl, whose IOException or InterruptedException propagates.
     */
    private Result resolveRemoteFile(LocationFileRemote location) throws Throwable {
        File temp = createTempFile();

        location.download(temp);

        Result result =  resolveLocalFile(new LocationFileLocal(temp));

        deleteTempFile(temp);

        return result;
    }

    private Result resolveLocalFile(LocationFileLocal location) throws Throwable {
        Result result = null;
        // The output always lands at directory/id, whatever the source file is called.
        File output = new File(directory, id);
        Size size = location.getSize();
        if (size != null) {
            // Scales when either side exceeds the limit. With a 2000x2000 max, a 4000x3000 image
            // is scaled down, while a 1500x1800 image is copied with FileUtils.copyFile.
            if (size.getWidth() > maxSize.getWidth() || size.getHeight() > maxSize.getHeight()) {
                scaleDown(location.getFile(), output, maxSize);
            } else {
                FileUtils.copyFile(location.getFile(), output);
            }
            // Orientation is read from the source file rather than from output, before falling
            // back to MediaStore data for the original Uri.
            Orientation orientation = orientationFromExif(location.getFile());
            if (orientation == null) {
                orientation = orientationFromMediaStore(context, uri);
            }
            if (orientation == null) {
                orientation = Orientation.top;
            }
            // The normalizer is built from the output's measured size, so after scaling it uses
            // the scaled dimensions, not the source's.
            result = new Result(output, orientation.normalizer(new LocationFileLocal(output).getSize()));
        }
        return result;
    }

    /**
     * Any EXIF value other than the three rotations, flips and normal included, counts as upright.
     * A missing tag (-1) or an unreadable file leaves null, so the caller tries MediaStore next.
     */
    private static Orientation orientationFromExif(File file) {
        Orientation orientation = null;
        try {
            ExifInterface exif = new ExifInterface(file.getAbsolutePath());
            int orientationEXIF = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, -1);
            if (orientationEXIF != -1) {
                orientation = orientationEXIF == ExifInterface.ORIENTATION_ROTATE_90 ? Orientation.right :
                    orientationEXIF == ExifInterface.ORIENTATION_ROTATE_180 ? Orientation.bottom :
                            orientationEXIF == ExifInterface.ORIENTATION_ROTATE_270 ? Orientation.left : Orientation.top;
            }
        } catch (Throwable e) {
        }
        return orientation;
    }

    /**
     * Queries the constructor's Uri even when the pixels came from a file or a temp copy. Only a
     * single-row result is used: 90, 180 and 270 degrees map to right, bottom and left, and
     * anything else maps to top. Failures give null.
     */
    private static Orientation orientationFromMediaStore(Context context, Uri uri) {
        Orientation orientation = null;
        try {
            String[] projection = {MediaStore.Images.ImageColumns.ORIENTATION};
            Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null);
            if (cursor != null && cursor.getCount() == 1) {
                cursor.moveToFirst();
                int rotationFromMediaStore = cursor.getInt(0);
                orientation = rotationFromMediaStore == 90 ? Orientation.right :
                        rotationFromMediaStore == 180 ? Orientation.bottom :
                                rotationFromMediaStore == 270 ? Orientation.left : Orientation.top;
            }
        } catch (Throwable e) {

        }
        return orientation;
    }

    private static void scaleDown(File input, File output, Size maxSize) throws Throwable {
        Size size = FileUtils.getSize(input);
        float width, height;

        float wi = size.getWidth();
        float hi = size.getHeight();
        float wr = maxSize.getWidth();
        float hr = maxSize.getHeight();
        // Compares aspect ratios to fit inside maxSize while keeping the shape. Example: 4000x3000
        // into 2000x2000 gives 1.333 > 1, so width is 2000 and height is 2000*3000/4000 = 1500.
        if (wi / hi > wr / hr) {
            width = wr;
            height = wr * hi / wi;
        } else {
            height = hr;
            width = hr * wi / hi;
        }
        Size result = new Size(width, height);

        // Size rounds fractional sizes up to whole pixels.
        Bitmap target = Bitmap.createBitmap(result.getWidth(), result.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(target);
        // Tiles are drawn below at their source pixel offsets, so this matrix, built from the
        // source rectangle and the target bitmap, is what places them in the smaller target.
        canvas.setMatrix(MatrixUtils.poly2poly(size.getRect(), target));

        // decode the source in tiles to keep memory usage bounded
        int s = 1024;
        BitmapRegionDecoder decoder = BitmapRegionDecoder.newInstance(input.getAbsolutePath(), false);

        // Tiles are 1024 pixels square. Each tile is clipped to the image edge.
        for (int x = 0; x < wi; x += s) {
            for (int y = 0; y < hi; y += s) {
                // Example: a 4000x3000 source gives x offsets 0, 1024, 2048 and 3072 and y offsets
                // 0, 1024 and 2048, twelve tiles in all, with the last column 928 pixels wide.
                Rect rect = new Rect(x, y, (int) Math.min(x + s, wi), (int) Math.min(y + s, hi));
                Bitmap b = decoder.decodeRegion(rect, new BitmapFactory.Options());
                canvas.drawBitmap(b, x, y, null);
                // Recycling each tile straight after drawing keeps at most one decoded tile alive
                // next to the target bitmap.
                b.recycle();
            }
        }

        decoder.recycle();
        FileOutputStream fos = new FileOutputStream(output);
        // The scaled output is always encoded as JPEG at quality 100, whatever the source format
        // was.
        target.compress(Bitmap.CompressFormat.JPEG, 100, fos);
        fos.close();
    }

    /**
     * Reduces a file name to a short base name: keep the text after the last slash or backslash,
     * cut it at the first dot, trim it and cap it at 32 characters. Example: "dir/photo.final.jpg"
     * becomes "photo.final.jpg" and then "photo".
     */
    private static String normalizeName(String name) {
        if (name.indexOf('/') > 0) name = name.substring(name.lastIndexOf('/') + 1);
        if (name.indexOf('\\') > 0) name = name.substring(name.lastIndexOf('\\') + 1);
        if (name.indexOf('.') > 0) name = name.substring(0, name.indexOf('.'));
        name = name.trim();
        if (name.length() > 32) name = name.substring(0, 32);
        return name;
    }

    /**
     * Temp files get random UUID names inside the same directory as the outputs.
     */
    private File createTempFile() {
        return new File(directory, UUID.randomUUID().toString());
    }

    private void deleteTempFile(File tempFile) {
        System.out.println(tempFile.delete());
    }

    /**
     * Empty marker type; resolve picks a handler by testing which subclass it is.
     */
    private class Location {}

    /**
     * A source already on disk. It also wraps temp copies, and the output itself when
     * resolveLocalFile measures the final size.
     */
    private class LocationFileLocal extends Location {

        private File file;

        private String name;

        private LocationFileLocal(File file) {
            this.file = file;
            this.name = normalizeName(file.getName());
        }

        public String getName() {
            return name;
        }

        public File getFile() {
            return file;
        }

        /**
         * Measured anew on each call through FileUtils.getSize; resolveLocalFile treats a null
         * size as an image it can't use.
         */
        public Size getSize() {
            return FileUtils.getSize(file);
        }
    }

    private class LocationFileRemote extends Location {

        private URL url;

        private String name;

        /**
         * Derives the name the way normalizeName does, but from the URL text: after the last
         * slash, cut at the first dot, trimmed and capped at 32 characters.
         */
        private LocationFileRemote(URL url) {
            this.url = url;
            name = url.toString().substring(url.toString().lastIndexOf('/') + 1);
            int idx = name.indexOf(".");
            if (idx >= 0) name = name.substring(0, idx);

            name = name.trim();
            if (name.length() > 32) name = name.substring(0, 32);
        }

        public String getName() {
            return name;
        }

        public void download(File file) throws IOException, InterruptedException {
            FileUtils.downloadUrl(url, file);
        }
    }

    private class LocationContentStream extends Location {

        private Uri uri;

        private LocationContentStream(Uri uri) {
            this.uri = uri;
        }

        /**
         * Copies the content into temp through the content resolver; any failure, a null stream
         * included, is wrapped in NonFatalException.
         */
        public void download(File temp) {
            try {
                InputStream stream = context.getContentResolver().openInputStream(uri);
                FileUtils.downloadStream(temp, stream);
                stream.close();
            } catch (Throwable t) {
                throw new NonFatalException(t);
            }
        }
    }

    /**
     * Only file and content schemes are handled. For content Uris the MediaStore path is tried
     * first; an empty or null path falls back to probing the Uri as a stream, and other schemes
     * give null.
     */
    private Location resolveLocation() {
        if (uri.getScheme().equals(SCHEME_FILE)) {
            return new LocationFileLocal(new File(uri.getPath()));
        } else if (uri.getScheme().equals(SCHEME_CONTENT)) {
            String uriPath = queryMediaStoreForPath();
            if (uriPath == null || uriPath.isEmpty()) {
                return isContentStream() ? new LocationContentStream(uri) : null;
            } else {
                File dataFile = new File(uriPath);
                // A DATA path that is not an existing regular file is retried as a URL string.
                return dataFile.isFile() && dataFile.exists() ? new LocationFileLocal(dataFile) : resolveFromUrl(uriPath);
            }
        } else {
            return null;
        }
    }

    /**
     * Malformed URLs are swallowed and give null, the same as unknown protocols.
     */
    private Location resolveFromUrl(String urlPath) {
        Location location = null;
        try {
            URL url = new URL(urlPath);
            location = url.getProtocol().equals(URL_PROTOCOL_FILE) ? new LocationFileLocal(new File(url.getPath())) :
                    URL_PROTOCOLS_REMOTE.contains(url.getProtocol()) ? new LocationFileRemote(url) : null;
        } catch (Throwable t) {
        }
        return location;
    }

    /**
     * Checks that the Uri can be opened by opening a stream and closing it at once; an exception
     * or a null stream both count as false.
     */
    public boolean isContentStream() {
        boolean result;
        try {
            InputStream stream = context.getContentResolver().openInputStream(uri);
            if (stream != null) {
                stream.close();
                result = true;
            } else {
                result = false;
            }

        } catch (Throwable t) {
            result = false;
        }

        return result;
    }

    /**
     * Returns the MediaStore DATA column for the Uri. It gives null when the query returns no
     * cursor or no rows, or throws; the cursor is closed on both paths that obtain one.
     */
    private String queryMediaStoreForPath() {
        String result;
        try {
            String[] projection = {MediaStore.Images.Media.DATA};
            ContentResolver resolver = context.getContentResolver();

            Cursor cursor = resolver.query(uri, projection, null, null, null);
            if (cursor == null) {
                result = null;
            } else if (!cursor.moveToFirst()) {
                cursor.close();
                result = null;
            } else {
                int columnIndex = cursor.getColumnIndex(projection[0]);
                result = cursor.getString(columnIndex);
                cursor.close();
                // A DATA value equal to the Uri's own text is discarded, so resolveLocation falls
                // back to probing the Uri as a stream.
                if (result != null && result.equals(uri.toString())) {
                    result = null;
                }
            }
        } catch (Exception ex) {
            logger.debug("Oops, while getting media cursor:", ex);
            result = null;
        }
        return result;
    }

    /**
     * Pairs the output file with its rotation matrix; loadBitmap decodes the whole file anew on
     * every call.
     */
    public static class Result {

        private File result;

        private Matrix normalizer;

        public Result(File result, Matrix normalizer) {
            this.result = result;
            this.normalizer = normalizer;
        }

        public File getResult() {
            return result;
        }

        public Matrix getNormalizer() {
            return normalizer;
        }

        public Bitmap loadBitmap() {
            return BitmapFactory.decodeFile(result.getAbsolutePath());
        }
    }

    private enum Orientation {

        top,
        right,
        bottom,
        left;

        /**
         * top returns an identity matrix. The other three build theirs with MatrixUtils.poly2poly
         * from four corner points taken from the output size.
         */
        public Matrix normalizer(Size size) {
            new PointF(0, 0);
            new PointF(size.getWidth(), 0);
            new PointF(size.getWidth(), size.getHeight());
            new PointF(0, size.getHeight());
            switch (this) {
                case top:
                    return new Matrix();

                case right:
                    return MatrixUtils.poly2poly(new float[]{0, 0, 0, size.height(), size.height(), 0, 0, 0});

                case bottom:
                    return MatrixUtils.poly2poly(new float[]{0, 0, size.width(), 0, size.width(), size.height(), 0, size.height()});

                case left:
                    return MatrixUtils.poly2poly(new float[]{0, 0, size.width(), 0, 0, size.width(), 0, 0});

            }
            return null;
        }
    }
}
