/*
 * Static helpers that turn Item and Album beans into what the file browser shows and allows: which
 * actions fit the current selection, icons, readable type labels, details lines, colors and sort
 * orders. Type detection works from the MIME string. getItemSubType takes the part after the
 * slash, and getItemType maps the prefix to ItemMimeType. Both feed icon choice and the readable
 * label, with file-name extensions as a fallback. The Item sort methods share compareItemByName as
 * their tie-breaker, which puts folders ahead of files. The details methods cache their text in
 * item.details, and fileNFolderDetails builds its text in one shared static StringBuilder.
 */
package com.ixlalor.mobile.android.sharebox.model.utils;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;

import androidx.annotation.DrawableRes;

import com.ixlalor.mobile.android.sharebox.R;
import com.ixlalor.mobile.android.sharebox.model.bean.Album;
import com.ixlalor.mobile.android.sharebox.model.bean.Item;
import com.ixlalor.mobile.android.sharebox.model.bean.ItemCreator;
import com.ixlalor.mobile.android.sharebox.model.bean.ItemLocalState;
import com.ixlalor.mobile.android.sharebox.model.bean.SyncState;
import com.ixlalor.mobile.android.sharebox.utils.ColorUtils;
import com.ixlalor.mobile.android.sharebox.utils.FormatUtils;
import com.ixlalor.mobile.android.sharebox.utils.NaturalOrderComparator;

import java.text.Collator;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

public class ItemUtils {

    /**
     * MIME type that marks camera-upload folders; getItemIconResource compares it ignoring case to
     * pick the camera-upload folder icon.
     */
    private static final String CAMERA_UPLOAD_MIME_TYPE = "application/vnd.sharebox.item.camera.upload";

    /**
     * Top-level category chosen by getItemType from the MIME prefix; callers get null instead of a
     * value for directories and for empty or unmatched types.
     */
    public enum ItemMimeType {
        APPLICATION, AUDIO, IMAGE, TEXT, VIDEO
    }

    /**
     * Collator for the default locale, used only by sortAlbumByName.
     */
    static private final Collator COLLATOR = Collator.getInstance();
    /**
     * Used by compareItemByName, always on lower-cased names with null turned into an empty
     * string.
     */
    static private final NaturalOrderComparator NATURAL_ORDER_COMPARATOR = new NaturalOrderComparator();

    /**
     * Shared buffer reused by fileNFolderDetails; it is cleared with setLength(0) before each
     * build, so its content holds only until the next call.
     */
    private static StringBuilder directoryDetails = new StringBuilder();

    public static boolean acceptDeleteFeature(final Collection<Item> selection) {
        return !selection.isEmpty();
    }

    /**
     * True only for a non-empty selection that holds no directory; the scan stops at the first
     * directory found.
     */
    public static boolean acceptDownloadFeature(final Collection<Item> selection) {
        boolean result;
        if (selection.isEmpty()) {
            result = false;
        } else {
            boolean acceptedSelection = true;
            Iterator<Item> selectionIter = selection.iterator();
            while (selectionIter.hasNext()) {
                Item item = selectionIter.next();
                if (item.isDir) {
                    acceptedSelection = false;
                    break;
                }
            }
            result = acceptedSelection;
        }
        return result;
    }

    public static boolean acceptMoveFeature(final Collection<Item> selection) {
        return !selection.isEmpty();
    }

    /**
     * Needs exactly one item, and it must not be a directory; size is checked first, so first()
     * cannot return null here.
     */
    public static boolean acceptOpenWithFeature(final Collection<Item> selection) {
        return selection.size() == 1 && !first(selection).isDir;
    }

    /**
     * Together the two checks mean size == 1.
     */
    public static boolean acceptPropertiesFeature(final Collection<Item> selection) {
        return !selection.isEmpty() && selection.size() <= 1;
    }

    public static boolean acceptRenameFeature(final Collection<Item> selection) {
        return selection.size() == 1;
    }

    /**
     * True for a non-empty selection in which no item is a shared folder or lies inside one;
     * acceptShareByMailFeature applies the same rule.
     */
    public static boolean acceptShareByLinkFeature(final Collection<Item> selection) {
        boolean acceptSelection = false;
        if (!selection.isEmpty()) {
            acceptSelection = true;
            for (Item item : selection) {
                if (item.isSharedFolder || item.isSharedFolderChild) {
                    acceptSelection = false;
                    break;
                }
            }
        }
        return acceptSelection;
    }

    public static boolean acceptShareByMailFeature(final Collection<Item> selection) {
        boolean acceptSelection = false;
        if (!selection.isEmpty()) {
            acceptSelection = true;
            for (Item item : selection) {
                if (item.isSharedFolder || item.isSharedFolderChild) {
                    acceptSelection = false;
                    break;
                }
            }
        }
        return acceptSelection;
    }

    /**
     * Sync is offered only inside a known current directory that has no sync state of its own, and
     * only when something is selected; a null directory gives false.
     */
    public static boolean acceptSyncFeature(final Collection<Item> selection,
            final Item currentDirectory) {
        boolean result;
        if (currentDirectory != null && !currentDirectory.hasSyncState() && !selection.isEmpty()) {
            result = true;
        } else {
            result = false;
        }
        return result;
    }

    /**
     * Passes item.isDir so that directory names are colored whole, with no extension split off;
     * see the String overload.
     */
    public static Spannable colorizeFileName(Context context, Item item) {
        return colorizeFileName(context, item.name, item.isDir);
    }

    /**
     * Negated so that a later modification date ranks before an earlier one; both dates must be
     * non-null.
     */
    public static int compareItemByAddDate(final Item o1, final Item o2) {
        return -o1.modificationDate.compareTo(o2.modificationDate);
    }

    /**
     * Two missing creators compare equal; otherwise the order comes from ItemCreator.compareTo.
     */
    public static int compareItemByAuthor(final Item o1, final Item o2) {
        final ItemCreator creator1 = o1.creator;
        final ItemCreator creator2 = o2.creator;
        int result;
        if (creator1 == null && creator2 == null) {
            result = 0;
        } else if (creator1 == null) {
            // When only the first creator is null, the comparison is delegated to the second
            // creator and negated, so the sign stays relative to o1.
            result = -creator2.compareTo(creator1);
        } else {
            // creator1 != null
            result = creator1.compareTo(creator2);
        }
        return result;
    }

    /**
     * Folders always come before files (-1 when only o1 is a directory); within the same kind,
     * names are compared lower-cased, with null treated as empty.
     */
    public static int compareItemByName(final Item o1, final Item o2) {
        int result;
        if (o1.isDir == o2.isDir) {
            result = NATURAL_ORDER_COMPARATOR.compare(toLowerCaseSafe(o1.name),
                    toLowerCaseSafe(o2.name));
        } else {
            result = o1.isDir ? -1 : 1;
        }
        return result;
    }

    /**
     * Plain lexicographic compare of lower-cased MIME strings; a null type becomes empty and so
     * sorts before any non-empty type.
     */
    public static int compareItemByType(final Item o1, final Item o2) {
        return toLowerCaseSafe(o1.mimeType).compareTo(toLowerCaseSafe(o2.mimeType));
    }

    /**
     * Null or empty input gives false; otherwise true as soon as one item reports isToSync.
     */
    public static boolean containsToSync(Collection<Item> items) {
        boolean result = false;
        if (items != null && !items.isEmpty()) {
            for (Item item : items) {
                if (item.isToSync()) {
                    result = true;
                    break;
                }
            }
        }
        return result;
    }

    /**
     * New ArrayList holding the same Item references, so changes to an item show through both
     * lists.
     */
    public static ArrayList<Item> copy(final Collection<Item> items) {
        final ArrayList<Item> itemsCopy = new ArrayList<>(items);
        return itemsCopy;
    }

    /**
     * Computes the folder summary once and caches it in item.details; later calls return the
     * cached text even if the counts change, until details is emptied again. Empty folders get the
     * NO_FILE_DIRECTORY string.
     */
    public static String directoryDetails(Context context, Item item) {
        String result;
        if (TextUtils.isEmpty(item.details)) {
            item.details = fileNFolderDetails(context, R.string.NO_FILE_DIRECTORY, item.filesCount,
                    item.foldersCount);
        }
        result = item.details;
        return result;
    }

    /**
     * Case-insensitive suffix test over several candidates; name must not be null. Example:
     * "Report.DOCX" checked against ".doc" and ".docx" fails the first and matches the second.
     */
    private static boolean endsWith(String name, String... suffixes) {
        boolean isEndsWith = false;
        name = name.toLowerCase();
        for (String suffix : suffixes) {
            suffix = suffix.toLowerCase();
            if (name.endsWith(suffix)) {
                isEndsWith = true;
                break;
            }
        }
        return isEndsWith;
    }

    /**
     * Size plus date in the caller's formats, cached in item.details, so the formats from the
     * first call stay in effect for that item.
     */
    public static String fileDetails(Context context, Item item, DateFormat dateFileFormat,
            DateFormat dateHourFormat) {
        String result;
        if (TextUtils.isEmpty(item.details)) {
            item.details = FormatUtils.formatLength(context, item.size) + " "
                    + getLastModifiedDateFormatted(item, dateFileFormat, dateHourFormat);
        }
        result = item.details;
        return result;
    }

    /**
     * Uncached variant: it formats size and the localized last-modified text on every call and
     * leaves item.details untouched.
     */
    public static String fileDetails(Context context, Item item) {
        return FormatUtils.formatLength(context, item.size) + " " + getLastModifiedDateFormatted(context, item);
    }

    /**
     * The folder part comes first, then a comma only when both parts exist, then the file part;
     * singular and plural use separate resources. Null counts count as zero. When both counts are
     * zero the result is the emptyFolderResId string, and a null context gives "". Example: 2
     * folders and 1 file give DIRECTORY_COUNT_N with "2", then ", ", then FILE_COUNT_1.
     */
    public static String fileNFolderDetails(Context context, int emptyFolderResId, Integer filesCount,
            Integer foldersCount) {
        String result;
        if (context == null) {
            result = "";
        } else {
            int filesNb = filesCount == null ? 0 : filesCount.intValue();
            int folderNb = foldersCount == null ? 0 : foldersCount.intValue();
            if (filesNb > 0 || folderNb > 0) {
                directoryDetails.setLength(0);
                if (folderNb == 1) {
                    directoryDetails.append(context.getString(R.string.DIRECTORY_COUNT_1));
                } else if (folderNb > 1) {
                    directoryDetails.append(context.getString(R.string.DIRECTORY_COUNT_N,
                            String.valueOf(folderNb)));
                }
                // The separator goes in only when both parts are appended; 0 folders and 3 files
                // give the file text alone.
                if (folderNb > 0 && filesNb >= 1) {
                    directoryDetails.append(", ");
                }
                if (filesNb == 1) {
                    directoryDetails.append(context.getString(R.string.FILE_COUNT_1));
                } else if (filesNb > 1) {
                    directoryDetails.append(context.getString(R.string.FILE_COUNT_N,
                            String.valueOf(filesNb)));
                }
                result = directoryDetails.toString();
            } else {
                result = context.getString(emptyFolderResId);
            }
        }
        return result;
    }

    /**
     * Keeps items flagged isGalleryable, in input order; unlike getGalleryableItems, it keeps
     * items that are still uploading.
     */
    public static ArrayList<Item> filterIsGalleryable(List<Item> items) {
        ArrayList<Item> filteredList = new ArrayList<>();
        for (Item item : items) {
            if (item.isGalleryable) {
                filteredList.add(item);
            }
        }
        return filteredList;
    }

    /**
     * @return the items[0] or null if the collection is empty
     */
    public static Item first(final Collection<Item> items) {
        return items.isEmpty() ? null : items.iterator().next();
    }

    /**
     * @return the items[0] or null if the collection is empty
     */
    public static Album firstAlbum(final Collection<Album> albums) {
        return albums.isEmpty() ? null : albums.iterator().next();
    }

    /**
     * Collects audio files and leaves out items still uploading; directories never match, because
     * getItemType returns null for them.
     */
    public static List<Item> getAudioItems(Collection<Item> collection) {
        List<Item> audioItems = new ArrayList<Item>();
        for (Item item : collection) {
            if (getItemType(item) == ItemMimeType.AUDIO && item.localState != ItemLocalState.UPLOADING) {
                audioItems.add(item);
            }
        }
        return audioItems;
    }

    /**
     * Lower-cased extension from the name, falling back to the MIME subtype when the name gives an
     * empty extension. getItemExtension returns the whole name when there is no usable dot, so the
     * subtype is used only for an empty name or one ending in a dot. Example: "clip" with
     * video/mp4 gives "clip", while "clip." gives "mp4".
     */
    private static String getExtension(Item item) {
        String name = item.name;
        String extension = getItemExtension(name);
        String subtype = getItemSubType(item);
        if (TextUtils.isEmpty(extension)) {
            extension = subtype;
        }
        return extension != null ? extension.toLowerCase() : extension;
    }

    /**
     * Galleryable items, leaving out any whose localState is UPLOADING.
     */
    public static ArrayList<Item> getGalleryableItems(Collection<Item> collection) {
        ArrayList<Item> galleryableItems = new ArrayList<>();
        for (Item item : collection) {
            if (item.isGalleryable && item.localState != ItemLocalState.UPLOADING) {
                galleryableItems.add(item);
            }
        }
        return galleryableItems;
    }

    /**
     * Office-document icons chosen by file extension; null when no Word, Excel or PowerPoint
     * suffix matches, so the caller tries its next rule.
     */
    private static Integer getIconResourceByExtension(String name, boolean small) {
        Integer idIcon = null;
        if (isWordExtension(name)) {
            idIcon = (small ? R.drawable.ic_type_text : R.drawable.ic_big_type_text);
        } else if (isExcelExtension(name)) {
            idIcon = (small ? R.drawable.ic_type_excel : R.drawable.ic_big_type_excel);
        } else if (isPowerPointExtension(name)) {
            idIcon = (small ? R.drawable.ic_type_ppt : R.drawable.ic_big_type_ppt);
        }
        return idIcon;
    }

    /**
     * Icons for PDF, executable and archive subtypes; null for a null or other subtype, so the
     * caller falls back to the extension checks.
     */
    private static Integer getIconResourceBySubType(String subtype, boolean small) {
        Integer idIcon = null;
        if (subtype != null) {
            if (isSubTypePdf(subtype)) {
                idIcon = (small ? R.drawable.ic_type_pdf : R.drawable.ic_big_type_pdf);
            } else if (isSubTypeExe(subtype)) {
                idIcon = (small ? R.drawable.ic_type_app : R.drawable.ic_big_type_app);
            } else if (isSubTypeArchive(subtype)) {
                idIcon = (small ? R.drawable.ic_type_archive : R.drawable.ic_big_type_archive);
            }
        }
        return idIcon;
    }

    /**
     * 0 for a null or empty email; otherwise the color ColorUtils derives from the email string.
     */
    public static int getInitialsColor(String email) {
        if (TextUtils.isEmpty(email)) {
            return 0;
        }
        return ColorUtils.color(email);
    }

    /**
     * Large-size icon, chosen by the same rules as getItemIconResource(Item, boolean).
     */
    public static int getItemBigIconResource(Item item) {
        final boolean small = false;
        return getItemIconResource(item, small);
    }

    /**
     * Text after the last dot, or the whole name when there is no dot or the only dot is at index
     * 0. Example: "a.tar.gz" gives "gz", and ".profile" gives ".profile".
     */
    public static String getItemExtension(String name) {
        String extension = name;
        int idx = extension.lastIndexOf('.');
        if (idx > 0) {
            extension = extension.substring(idx + 1);
        }
        return extension;
    }

    public static int getItemIconResource(Item item) {
        final boolean small = true;
        return getItemIconResource(item, small);
    }

    /**
     * A null item gives null; otherwise delegates to the String overload.
     */
    public static String getItemSubType(Item item) {
        String subtype;
        if (item == null) {
            subtype = null;
        } else {
            subtype = getItemSubType(item.mimeType);
        }
        return subtype;
    }

    /**
     * Part after the first slash, e.g. "image/png" gives "png" and "a/b/c" gives only "b"; null
     * for empty input or a type with nothing after a slash, such as "image/".
     */
    public static String getItemSubType(String mimeType) {
        String subtype;
        if (TextUtils.isEmpty(mimeType)) {
            subtype = null;
        } else {
            String[] mimeTypeSplit = mimeType.split("/");
            if (mimeTypeSplit == null || mimeTypeSplit.length < 2) {
                subtype = null;
            } else {
                subtype = mimeTypeSplit[1];
            }
        }
        return subtype;
    }

    /**
     * Directories and null items return null, so every type-based branch downstream skips
     * directories.
     */
    public static ItemMimeType getItemType(Item item) {
        ItemMimeType itemType = null;
        if (item != null && !item.isDir) {
            final String mimeType = item.mimeType;
            itemType = getItemType(mimeType);
        }
        return itemType;
    }

    /**
     * Prefixes are tested in a fixed order (image, text, video, application, audio) and are
     * case-sensitive, so "IMAGE/png" matches none and gives null.
     */
    public static ItemMimeType getItemType(String mimeType) {
        ItemMimeType itemType;
        if (TextUtils.isEmpty(mimeType)) {
            itemType = null;
        } else {
            if (isImage(mimeType)) {
                itemType = ItemMimeType.IMAGE;
            } else if (isText(mimeType)) {
                itemType = ItemMimeType.TEXT;
            } else if (isVideo(mimeType)) {
                itemType = ItemMimeType.VIDEO;
            } else if (isApplication(mimeType)) {
                itemType = ItemMimeType.APPLICATION;
            } else if (isAudio(mimeType)) {
                itemType = ItemMimeType.AUDIO;
            } else {
                itemType = null;
            }
        }
        return itemType;
    }

    /**
     * "" when the item or its date is missing; otherwise LAST_MODIFIED_THE filled with the medium
     * date and the time. ctx must be non-null whenever a date is present.
     */
    public static String getLastModifiedDateFormatted(Context ctx, Item item) {
        String date;
        if (item != null && item.modificationDate != null) {
            date = ctx.getResources().getString(R.string.LAST_MODIFIED_THE,
                    FormatUtils.formatMediumDate(ctx, item.modificationDate),
                    FormatUtils.formatTime(ctx, item.modificationDate));
        } else {
            date = "";
        }
        return date;
    }

    /**
     * Date and time joined by one space using the caller's formats; "" when the item or its date
     * is missing.
     */
    public static String getLastModifiedDateFormatted(Item item, DateFormat dateFileFormat,
            DateFormat dateHourFormat) {
        String date;
        if (item != null && item.modificationDate != null) {
            date = dateFileFormat.format(item.modificationDate) + " "
                    + dateHourFormat.format(item.modificationDate);
        } else {
            date = "";
        }
        return date;
    }

    /**
     * Labels in priority order: text; Photoshop image; other image, video or audio as category
     * plus extension; Word, Excel or PowerPoint by extension; PDF by extension or subtype; archive
     * by extension; and last the raw MIME string, which may be null. Example: image/jpeg named
     * "a.JPG" gives the MIMETYPE_IMAGE text followed by " jpg".
     */
    public static String getMimeTypeReadable(Context context, Item item) {
        final StringBuilder sb = new StringBuilder();
        String mimeTypeReadable = null;
        final ItemMimeType itemType = getItemType(item);
        final String subType = getItemSubType(item);
        final String name = item.name;
        if (itemType == ItemMimeType.TEXT) {
            mimeTypeReadable = context.getString(R.string.TEXT_FILE);
        } else if (itemType == ItemMimeType.IMAGE && isPhotoshopExtension(name)) {
            mimeTypeReadable = context.getString(R.string.PHOTOSHOP_FILE);
        } else if (itemType == ItemMimeType.IMAGE || itemType == ItemMimeType.VIDEO
                || itemType == ItemMimeType.AUDIO) {
            switch (itemType) {
            case VIDEO:
                sb.append(context.getString(R.string.MIMETYPE_VIDEO));
                break;
            case IMAGE:
                sb.append(context.getString(R.string.MIMETYPE_IMAGE));
                break;
            case AUDIO:
                sb.append(context.getString(R.string.MIMETYPE_AUDIO));
                break;
            default:
                break;
            }
            sb.append(" ").append(getExtension(item));
            mimeTypeReadable = sb.toString();
        } else if (isWordExtension(name)) {
            mimeTypeReadable = context.getString(R.string.WORD_FILE);
        } else if (isExcelExtension(name)) {
            mimeTypeReadable = context.getString(R.string.EXCEL_FILE);
        } else if (isPowerPointExtension(name)) {
            mimeTypeReadable = context.getString(R.string.POWERPOINT_FILE);
        } else if (isPdfExtension(name) || isSubTypePdf(subType)) {
            mimeTypeReadable = context.getString(R.string.PDF_FILE);
        } else if (isArchiveExtension(name)) {
            sb.append(context.getString(R.string.MIMETYPE_FILE)).append(" ")
                    .append(getExtension(item));
            mimeTypeReadable = sb.toString();
        } else {
            mimeTypeReadable = item.mimeType;
        }
        return mimeTypeReadable;
    }

    /**
     * A null album gives 0, the same value as an unparsable color.
     */
    public static int getPredominantColor(Album item) {
        int color;
        if (item == null) {
            color = 0;
        } else {
            String predominantColor = item.predominantColor;
            color = getPredominantColor(predominantColor);
        }
        return color;
    }

    public static int getPredominantColor(Item item) {
        int color;
        if (item == null) {
            color = 0;
        } else {
            String predominantColor = item.predominantColor;
            color = getPredominantColor(predominantColor);
        }
        return color;
    }

    /**
     * Accepts either "#"-prefixed text parsed by Color.parseColor or a decimal "r,g,b" triple, and
     * always sets alpha to 100 out of 255. Unparsable hex text or a part count other than three
     * gives 0. A non-numeric part in the triple is not caught and throws NumberFormatException.
     * Example: "10,20,30" gives argb(100, 10, 20, 30).
     */
    private static int getPredominantColor(String predominantColor) {
        int color;
        if (predominantColor == null) {
            color = 0;
        } else if (predominantColor.startsWith("#")) {
            try {
                int hexColor = Color.parseColor(predominantColor);
                int red = Color.red(hexColor);
                int green = Color.green(hexColor);
                int blue = Color.blue(hexColor);
                int alpha = 100;
                color = Color.argb(alpha, red, green, blue);
            } catch (IllegalArgumentException ignore) {
                color = 0;
            }
        } else {
            String[] rgbColor = predominantColor.split(",");
            if (rgbColor.length != 3) {
                color = 0;
            } else {
                int alpha = 100;
                int red = Integer.parseInt(rgbColor[0]);
                int green = Integer.parseInt(rgbColor[1]);
                int blue = Integer.parseInt(rgbColor[2]);

                color = Color.argb(alpha, red, green, blue);
            }
        }
        return color;
    }

    /**
     * Null and any state other than SYNCED or TO_SYNC map to the "none" icon.
     */
    @DrawableRes
    public static int getSyncStateIcon(Item item) {
        int result;
        final SyncState syncState = item.syncState;
        if (syncState == null) {
            result = R.drawable.ic_syncstate_none;
        } else {
            switch (syncState) {
            case SYNCED:
                result = R.drawable.ic_syncstate_synced;
                break;
            case TO_SYNC:
                result = R.drawable.ic_syncstate_tosync;
                break;
            default:
                result = R.drawable.ic_syncstate_none;
                break;
            }
        }
        return result;
    }

    /**
     * True for an empty collection; false at the first item without a sync state.
     */
    public static boolean hasAllSyncState(Collection<Item> items) {
        boolean hasAllSyncState = true;
        for (Item item : items) {
            if (!item.hasSyncState()) {
                hasAllSyncState = false;
                break;
            }
        }
        return hasAllSyncState;
    }

    private static boolean isApplication(String mimeType) {
        return isMimeTypeStartWith(mimeType, "application");
    }

    private static boolean isArchiveExtension(String name) {
        return endsWith(name, ".gz", ".tar", ".gtar", ".zip", ".rar");
    }

    private static boolean isAudio(String mimeType) {
        return isMimeTypeStartWith(mimeType, "audio");
    }

    private static boolean isExcelExtension(String name) {
        return endsWith(name, ".xls", ".xlsx");
    }

    private static boolean isImage(String mimeType) {
        return isMimeTypeStartWith(mimeType, "image");
    }

    /**
     * Available only when an activity resolves for the intent and that activity is exported; a
     * resolved but unexported activity counts as unavailable.
     */
    public static boolean isIntentAvailable(Context context, Intent intent) {
        PackageManager packageManager = context.getPackageManager();
        ComponentName resolveActivity = intent.resolveActivity(packageManager);
        boolean isActivityAvailable = false;
        if (resolveActivity == null) {
            isActivityAvailable = false;
        } else {
            ActivityInfo activityInfo = intent.resolveActivityInfo(packageManager, intent.getFlags());
            isActivityAvailable = activityInfo.exported;
        }
        return isActivityAvailable;
    }

    /**
     * Case-sensitive prefix test; a null or empty type never matches.
     */
    private static boolean isMimeTypeStartWith(String mimeType, String prefix) {
        return TextUtils.isEmpty(mimeType) ? false : mimeType.startsWith(prefix);
    }

    private static boolean isPdfExtension(String name) {
        return endsWith(name, ".pdf");
    }

    private static boolean isPhotoshopExtension(String name) {
        return endsWith(name, ".psd");
    }

    private static boolean isPowerPointExtension(String name) {
        return endsWith(name, ".ppt", ".pptx", ".pps");
    }

    /**
     * Exact subtype names compared ignoring case, e.g. "X-TAR" matches but "x-tar-gz" does not.
     */
    private static boolean isSubTypeArchive(String subtype) {
        return subTypeEqualsIgnoreCase(subtype, "zip", "x-rar-compressed", "x-tgz", "x-tar",
                "x-gzip");
    }

    private static boolean isSubTypeExe(String subtype) {
        return subTypeEqualsIgnoreCase(subtype, "exe");
    }

    private static boolean isSubTypePdf(String subtype) {
        return subTypeEqualsIgnoreCase(subtype, "pdf");
    }

    private static boolean isText(String mimeType) {
        return isMimeTypeStartWith(mimeType, "text");
    }

    private static boolean isVideo(String mimeType) {
        return isMimeTypeStartWith(mimeType, "video");
    }

    private static boolean isWordExtension(String name) {
        return endsWith(name, ".doc", ".docx", ".odw");
    }

    /**
     * Sorts in place with the oldest modification date first and lower-cased names breaking ties,
     * unlike sortByAddDate, which puts the newest first; dates must be non-null.
     */
    public static void sortAlbumByModificationDate(final List<Album> itemList) {
        Collections.sort(itemList, new Comparator<Album>() {
            @Override
            public int compare(final Album o1, final Album o2) {
                int diff = o1.modificationDate.compareTo(o2.modificationDate);
                if (diff == 0) {
                    diff = ItemUtils.toLowerCaseSafe(o1.name).compareTo(
                            ItemUtils.toLowerCaseSafe(o2.name));
                }
                return diff;
            }
        });
    }

    /**
     * Sorts in place with the default-locale Collator on lower-cased names.
     */
    public static void sortAlbumByName(final List<Album> itemList) {
        Collections.sort(itemList, new Comparator<Album>() {
            @Override
            public int compare(final Album o1, final Album o2) {
                return COLLATOR.compare(ItemUtils.toLowerCaseSafe(o1.name),
                        ItemUtils.toLowerCaseSafe(o2.name));
            }
        });
    }

    /**
     * Newest first; for equal dates, folders come before files and then names are in natural
     * order.
     */
    public static void sortByAddDate(final List<Item> itemList) {
        Collections.sort(itemList, new Comparator<Item>() {
            @Override
            public int compare(final Item o1, final Item o2) {
                int diff = ItemUtils.compareItemByAddDate(o1, o2);
                if (diff == 0) {
                    diff = ItemUtils.compareItemByName(o1, o2);
                }
                return diff;
            }
        });
    }

    /**
     * Creator order first, names as tie-breaker; when no item has a creator, every pair ties on
     * creator and the list ends up in name order, so withItemCreator is normally applied
     * beforehand.
     */
    public static void sortByAuthor(final List<Item> itemList) {
        Collections.sort(itemList, new Comparator<Item>() {
            @Override
            public int compare(final Item o1, final Item o2) {
                int diff = ItemUtils.compareItemByAuthor(o1, o2);
                if (diff == 0) {
                    diff = ItemUtils.compareItemByName(o1, o2);
                }
                return diff;
            }
        });
    }

    /**
     * Folders first, then natural order of lower-cased names.
     */
    public static void sortByName(final List<Item> itemList) {
        Collections.sort(itemList, ItemUtils::compareItemByName);
    }

    /**
     * MIME string order, with name order breaking ties, so among items with equal type strings the
     * folders still go first.
     */
    public static void sortByType(final List<Item> itemList) {
        Collections.sort(itemList, new Comparator<Item>() {
            @Override
            public int compare(final Item o1, final Item o2) {
                int diff = ItemUtils.compareItemByType(o1, o2);
                if (diff == 0) {
                    diff = ItemUtils.compareItemByName(o1, o2);
                }
                return diff;
            }
        });
    }

    /**
     * Linear scan that stops at the first match; an empty candidate list gives false.
     */
    private static boolean subTypeEqualsIgnoreCase(String subtype, String... subtypeToCompare) {
        boolean isMatch = false;
        final int size = subtypeToCompare.length;
        for (int i = 0; i < size; i++) {
            // subtype may be null when the mime type has none
            isMatch = subtypeToCompare[i].equalsIgnoreCase(subtype);
            if (isMatch) {
                break;
            }
        }
        return isMatch;
    }

    /**
     * Album itemIds in iteration order; duplicates are kept.
     */
    public static ArrayList<Integer> toAlbumIds(Collection<Album> albums) {
        final ArrayList<Integer> al = new ArrayList<>();
        for (Album album : albums) {
            al.add(album.itemId);
        }
        return al;
    }

    /**
     * Builds a directory Item from an album so the folder helpers can be reused. The files count
     * is images plus videos and the folders count is 0, so directoryDetails reports files only.
     * The other Item fields keep whatever new Item() gives them.
     */
    public static Item toItem(Album album) {
        Item item = new Item();
        item.id = album.itemId;
        item.parentId = album.parentId;
        item.filesCount = album.imageCount + album.videoCount;
        item.foldersCount = 0;
        item.isDir = true;
        item.name = album.name;
        item.mediumLargeThumbnail = album.mediumLargeThumbnail;
        return item;
    }

    /**
     * Item ids in iteration order; duplicates are kept.
     */
    public static ArrayList<Integer> toItemIds(Collection<Item> items) {
        final ArrayList<Integer> al = new ArrayList<>();
        for (Item item : items) {
            al.add(item.id);
        }
        return al;
    }

    /**
     * Null becomes "", so the comparators never fail on a missing name or MIME type.
     */
    private static String toLowerCaseSafe(String src) {
        String safeDest;
        if (src == null) {
            safeDest = "";
        } else {
            safeDest = src.toLowerCase();
        }
        return safeDest;
    }

    /**
     * Changes each item in place, replacing any existing creator with a new ItemCreator built from
     * the flat creator fields, and returns the same list for chaining.
     */
    public static List<Item> withItemCreator(List<Item> items) {
        for (Item item : items) {
            ItemCreator creator = new ItemCreator();
            item.creator = creator;
            creator.email = item.creatorEmail;
            creator.firstName = item.creatorFirstname;
            creator.lastName = item.creatorLastname;
            creator.initials = item.creatorInitials;
            creator.isMe = item.creatorIsMe;
        }
        return items;
    }

    /**
     * Directories, and names whose last dot is missing or at index 0, get one cloud span over the
     * whole name. Other files get cloud up to the last dot and item_extension from the dot, dot
     * included, to the end. Example: "notes.txt" gets cloud on [0,5) and the extension color on
     * [5,9).
     */
    public static Spannable colorizeFileName(Context context, String fileName, boolean isDir) {
        Spannable colorizedFileName;
        if (TextUtils.isEmpty(fileName)) {
            colorizedFileName = new SpannableString("");
        } else {
            Resources resources = context.getResources();
            final int posExtension = fileName.lastIndexOf(".");
            colorizedFileName = new SpannableString(fileName);
            final int length = fileName.length();
            if (isDir) {
                colorizedFileName.setSpan(
                        new ForegroundColorSpan(resources.getColor(R.color.cloud)), 0, length,
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            } else {
                if (posExtension <= 0) {
                    colorizedFileName.setSpan(
                            new ForegroundColorSpan(resources.getColor(R.color.cloud)), 0, length,
                            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                } else {
                    colorizedFileName.setSpan(
                            new ForegroundColorSpan(resources.getColor(R.color.cloud)), 0,
                            posExtension, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    colorizedFileName.setSpan(
                            new ForegroundColorSpan(resources.getColor(R.color.item_extension)),
                            posExtension, length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
        }
        return colorizedFileName;
    }

    /**
     * Shared folders and writable-share folders get the shared-folder icon before any other rule;
     * everything else goes through the name and mimeType overload.
     */
    public static int getItemIconResource(Item item, boolean small) {
        boolean isDir = item.isDir;
        int idIcon;
        if (isDir && (item.isWritableShare || item.isSharedFolder)) {
            idIcon = small ? R.drawable.ic_type_folder_shared : R.drawable.ic_big_type_folder_shared;
        } else {
            idIcon = getItemIconResource(item.name, isDir, item.mimeType, small);
        }
        return idIcon;
    }

    /**
     * Folders use the camera-upload or plain folder icon. Files try subtype, then extension, then
     * MIME category, then the unknown icon, each step only if the one before found nothing.
     * Example: application/pdf named "x.doc" gets the PDF icon because the subtype rule runs
     * first, while application/msword named "x.doc" falls through to the text icon by extension.
     */
    public static int getItemIconResource(String name, boolean isDir, String mimeType, boolean small) {
        int idIcon;
        if (isDir) {
            if (ItemUtils.CAMERA_UPLOAD_MIME_TYPE.equalsIgnoreCase(mimeType)) {
                idIcon = small ? R.drawable.ic_type_folder_camera_upload : R.drawable.ic_big_type_folder_camera_upload;
            } else {
                idIcon = (small ? R.drawable.ic_type_folder : R.drawable.ic_big_type_folder);
            }
        } else {
            String subtype = getItemSubType(mimeType);
            Integer iconResourceBySubType = getIconResourceBySubType(subtype, small);
            if (iconResourceBySubType == null) {
                iconResourceBySubType = getIconResourceByExtension(name, small);
            }
            // Category fallback, e.g. image/png gets the image icon because neither the subtype
            // nor the extension rule matched.
            if (iconResourceBySubType == null) {
                ItemMimeType itemType = getItemType(mimeType);
                if (itemType != null) {
                    switch (itemType) {
                    case TEXT:
                        iconResourceBySubType = small ? R.drawable.ic_type_text
                                : R.drawable.ic_big_type_text;
                        break;
                    case VIDEO:
                        iconResourceBySubType = small ? R.drawable.ic_type_video
                                : R.drawable.ic_big_type_video;
                        break;
                    case IMAGE:
                        iconResourceBySubType = small ? R.drawable.ic_type_img
                                : R.drawable.ic_big_type_img;
                        break;
                    case AUDIO:
                        iconResourceBySubType = small ? R.drawable.ic_type_music
                                : R.drawable.ic_big_type_music;
                        break;
                    case APPLICATION:
                        iconResourceBySubType = small ? R.drawable.ic_type_app
                                : R.drawable.ic_big_type_app;
                        break;
                    }
                }
            }
            // Reached for empty or unmatched types, e.g. a null mimeType with a name that has no
            // office suffix.
            if (iconResourceBySubType == null) {
                iconResourceBySubType = small ? R.drawable.ic_type_unknown
                        : R.drawable.ic_big_type_unknown;
            }
            idIcon = iconResourceBySubType.intValue();
        }
        return idIcon;
    }

    /**
     * Shortcut for files, with isDir fixed to false.
     */
    public static int getItemIconResource(String name, String mimeType, boolean small) {
        boolean isDir = false;
        return getItemIconResource(name, isDir, mimeType, small);
    }

}
