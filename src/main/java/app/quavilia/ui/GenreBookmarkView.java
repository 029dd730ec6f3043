/*
 * Builds two kinds of list inside a root view's linearLayout container: bookmark rows and genre
 * rows, all created in code and coloured by the theme string read from default shared preferences.
 * showBookmarks and showGenres pass their map to populateBookmarks or populateGenres through a
 * background task that only posts back to the main looper, so all view work runs on the UI thread.
 * A bookmark row's toggle flips its favorite state and rebuilds the whole list. A click on the row
 * fills the static Playback fields and broadcasts either an ad or a playback request. A genre row
 * opens CurrentGenreActivity with that genre's bookmarks.
 */
package app.quavilia.ui;

import A4.Bookmark;
import A4.Playback;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.talmetro.tvua.CurrentGenreActivity;
import com.talmetro.tvua.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import B4.Favorites;

public class GenreBookmarkView {

    private Context context;
    /**
     * Static, so the count is shared by all instances and survives every rebuild. Because it
     * starts at 1, the fourth click overall is the first to reach the ad branch.
     */
    private static int clickCount = 1;
    /**
     * Set on each populateBookmarks call from the root's tag and read later by the toggle and row
     * click handlers, so the last call decides it for every row.
     */
    private boolean bookmarksPage;
    /**
     * Read only once, in the constructor, so a theme change made later is not seen by this
     * instance. A value matching neither the light nor the dark theme string skips every colour
     * branch below.
     */
    private String theme;

    public GenreBookmarkView(Context context) {
        this.context = context;
        theme = PreferenceManager.getDefaultSharedPreferences(context).getString("current_theme", "light");
    }

    private void closeSearchView() {
        Intent intent = new Intent("closeSearchView");
        context.sendBroadcast(intent);
    }

    private int getScreenHeight() {
        // Uses system resources, so this is the whole display size in pixels, not the size of the
        // window or of the root view.
        return Resources.getSystem().getDisplayMetrics().heightPixels;
    }

    private int getScreenWidth() {
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }

    private boolean isWider(int width, int height) {
        return width > height;
    }

    private void showToast(String message) {
        // Posting to the main looper lets a toast be requested from any thread.
        new Handler(Looper.getMainLooper()).post(() -> Toast.makeText(context, message, Toast.LENGTH_SHORT).show());
    }

    // Every fourth click shows an interstitial ad instead of starting playback.
    private void showAdOrPlayVideo() {
        // The count advances in both branches. For example, counts 1, 2 and 3 play, 4 shows the
        // ad, and 5 plays again.
        if (clickCount % 4 == 0) {
            clickCount++;
            Intent intent = new Intent("showInterstitialAd");
            context.sendBroadcast(intent);
        } else {
            Intent intent = new Intent("playVideo");
            context.sendBroadcast(intent);
            clickCount++;
        }
    }

    private void populateGenres(Map<String, Set<Bookmark>> map, View root) {
        LinearLayout linearLayout = root.findViewById(R.id.linearLayout);
        // Cleared first so that repeated calls replace the rows instead of appending to them.
        linearLayout.removeAllViews();

        LinearLayout mainLayout = root.findViewById(R.id.main_layout);
        if (theme.equals(context.getResources().getString(R.string.light_theme))) {
            linearLayout.setBackgroundColor(ContextCompat.getColor(context.getApplicationContext(), R.color.input_login_bg_gray));
        } else if (theme.equals(context.getResources().getString(R.string.dark_theme))) {
            linearLayout.setBackgroundColor(ContextCompat.getColor(context.getApplicationContext(), R.color.black));
            mainLayout.setBackgroundColor(ContextCompat.getColor(context.getApplicationContext(), R.color.black));
        }

        // Heights are fractions of the display height. For example, 1920 px gives rows of 274 px
        // and text boxes of 213 px.
        int screenHeight = getScreenHeight();
        int layoutHeight = screenHeight / 7;
        int imageHeight = screenHeight / 9;

        if (map != null) {
            ArrayList<String> arrayList = new ArrayList<>(map.keySet());
            for (String genre : arrayList) {
                Set<Bookmark> set = map.get(genre);
                // A genre mapped to null is skipped completely, so it gets neither a row nor a
                // divider.
                if (set != null) {
                    String itemsCount = String.valueOf(set.size());
                    // Keyed by title, so two bookmarks with the same title keep only one entry,
                    // while the count shown still uses the set size.
                    HashMap<String, Bookmark> currentGenreMap = new HashMap<>();
                    for (Bookmark item : set) {
                        currentGenreMap.put(item.getTitle(), item);
                    }

                    RelativeLayout rowLayout = new RelativeLayout(context.getApplicationContext());
                    LinearLayout.LayoutParams rowParams = new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT, layoutHeight
                    );
                    rowLayout.setLayoutParams(rowParams);
                    rowLayout.setClickable(true);
                    rowLayout.setFocusable(true);

                    // Both text views share this params object, so both span the row: the genre
                    // sits at the start and the count is drawn over it with end gravity. The
                    // margins are raw pixels.
                    RelativeLayout.LayoutParams textViewParams = new RelativeLayout.LayoutParams(
                            RelativeLayout.LayoutParams.MATCH_PARENT, imageHeight
                    );
                    textViewParams.addRule(RelativeLayout.CENTER_VERTICAL);
                    textViewParams.setMargins(60, 0, 60, 0);

                    TextView genreView = new TextView(context.getApplicationContext());
                    genreView.setText(genre);
                    genreView.setTypeface(null, Typeface.BOLD);
                    genreView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 21);
                    genreView.setGravity(Gravity.START);
                    genreView.setLayoutParams(textViewParams);
                    if (theme.equals(context.getResources().getString(R.string.light_theme))) {
                        genreView.setTextColor(ContextCompat.getColor(context, R.color.dark_gray));
                    } else if (theme.equals(context.getResources().getString(R.string.dark_theme))) {
                        genreView.setTextColor(ContextCompat.getColor(context, R.color.input_login_bg_gray));
                    }

                    // This replaces the START gravity set above and leaves only vertical
                    // centering.
                    genreView.setGravity(Gravity.CENTER_VERTICAL);

                    TextView itemsCountView = new TextView(context.getApplicationContext());
                    itemsCountView.setText(itemsCount);
                    itemsCountView.setTypeface(null, Typeface.BOLD);
                    itemsCountView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 21);
                    itemsCountView.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
                    itemsCountView.setLayoutParams(textViewParams);
                    itemsCountView.setTextColor(ContextCompat.getColor(context.getApplicationContext(), R.color.gray));

                    rowLayout.addView(genreView);
                    rowLayout.addView(itemsCountView);

                    View divider = new View(context.getApplicationContext());
                    divider.setLayoutParams(new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT, 2
                    ));
                    divider.setBackgroundColor(ContextCompat.getColor(context, R.color.light_gray));

                    linearLayout.addView(rowLayout);
                    linearLayout.addView(divider);

                    // The lambda captures this genre's name and map, so each row opens its own
                    // genre.
                    rowLayout.setOnClickListener(view -> {
                        Context safeContext = context.getApplicationContext();
                        Intent intent = new Intent(safeContext, CurrentGenreActivity.class);
                        intent.putExtra("currentGenre", genre);
                        intent.putExtra("currentGenreMap", currentGenreMap);
                        context.startActivity(intent);
                    });

                    // The click listener above runs only through the performClick call that this
                    // touch handler makes on release.
                    setTouchFeedback(rowLayout);
                }
            }
        }
    }

    private void setTouchFeedback(RelativeLayout rowLayout) {
        // Returning true for every action consumes the whole gesture, so the view's default click
        // detection never runs and the click comes only from the explicit performClick on
        // ACTION_UP.
        rowLayout.setOnTouchListener((v, event) -> {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    if (theme.equals(context.getResources().getString(R.string.light_theme))) {
                        rowLayout.setBackgroundColor(ContextCompat.getColor(context.getApplicationContext(), R.color.blue));
                    } else if (theme.equals(context.getResources().getString(R.string.dark_theme))) {
                        rowLayout.setBackgroundColor(ContextCompat.getColor(context.getApplicationContext(), R.color.dark_gray));
                    }
                    break;

                case MotionEvent.ACTION_UP:
                    if (theme.equals(context.getResources().getString(R.string.light_theme))) {
                        rowLayout.setBackgroundColor(ContextCompat.getColor(context.getApplicationContext(), R.color.input_login_bg_gray));
                    } else if (theme.equals(context.getResources().getString(R.string.dark_theme))) {
                        rowLayout.setBackgroundColor(ContextCompat.getColor(context.getApplicationContext(), R.color.black));
                    }
                    // Fires on any release, including one where the finger has moved off the row.
                    v.performClick();
                    return true;

                // A cancelled gesture restores the resting colour without clicking.
                case MotionEvent.ACTION_CANCEL:
                    if (theme.equals(context.getResources().getString(R.string.light_theme))) {
                        rowLayout.setBackgroundColor(ContextCompat.getColor(context.getApplicationContext(), R.color.input_login_bg_gray));
                    } else if (theme.equals(context.getResources().getString(R.string.dark_theme))) {
                        rowLayout.setBackgroundColor(ContextCompat.getColor(context.getApplicationContext(), R.color.black));
                    }
                    break;
            }
            return true;
        });
    }

    public void populateBookmarks(List<Bookmark> list, View root) {
        // With a null root the call does nothing.
        if (root != null) {
            LinearLayout linearLayout = root.findViewById(R.id.linearLayout);
            linearLayout.removeAllViews();

            LinearLayout mainLayout = root.findViewById(R.id.main_layout);
            if (theme.equals(context.getResources().getString(R.string.light_theme))) {
                mainLayout.setBackgroundColor(ContextCompat.getColor(context, R.color.input_login_bg_gray));
            } else if (theme.equals(context.getResources().getString(R.string.dark_theme))) {
                mainLayout.setBackgroundColor(ContextCompat.getColor(context, R.color.black));
            }

            Object tag = root.getTag();
            // Only the exact tag string bookmarks_page turns on page mode, which shows the empty
            // notice and removes rows that are unbookmarked.
            bookmarksPage = tag != null && tag.toString().equals("bookmarks_page");
            if (bookmarksPage) {
                TextView emptyTextView = root.findViewById(R.id.empty_text_view);
                emptyTextView.setTextColor(ContextCompat.getColor(context, R.color.red));
                // Emptiness is judged from Favorites.favorites rather than from list. An empty
                // state also broadcasts closeVideo.
                if (Favorites.favorites.isEmpty()) {
                    emptyTextView.setVisibility(View.VISIBLE);
                    Intent intent = new Intent("closeVideo");
                    context.sendBroadcast(intent);
                } else {
                    emptyTextView.setVisibility(View.GONE);
                }
            }

            // Decoded again on every call, including each rebuild triggered by a toggle.
            Bitmap unselectedBookmarkBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.bookmark);
            Bitmap selectedBookmarkBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.bookmark_red);
            Bitmap iconBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.arrowhead);

            int screenWidth = getScreenWidth();
            int screenHeight = getScreenHeight();

            int layoutHeight = screenHeight / 7;
            int imageWidth = screenWidth / 5;
            int imageHeight = screenHeight / 9;
            // The toggle icon is larger on a wide display. A 1080x1920 portrait display gives
            // imageHeight 213 and a size of 96, while a 1920x1080 landscape display gives
            // imageHeight 120 and a size of 80 instead of 54.
            int bookmarkSize = (int) (imageHeight / 2.2d);
            if (isWider(screenWidth, screenHeight)) {
                bookmarkSize = (int) (imageHeight / 1.5d);
            }
            // For example, 213 / 2.3 gives 92 after truncation to int.
            int arrowSize = (int) (imageHeight / 2.3d);

            for (Bookmark bookmark : list) {
                // A one-element array lets the click lambda change this state. 1 means bookmarked,
                // and XOR with 1 alternates it between 0 and 1.
                final int[] selected = new int[]{0};

                String title = bookmark.getTitle();
                String bookmarkId = bookmark.getId();
                // The second line under the title shows the subtitle; playback uses bookmarkUrl.
                String subtitle = bookmark.getSubtitle();
                String bookmarkImageResName = bookmark.getImageName();
                // Looks up a drawable by name in the app's package. A name with no match yields 0,
                // and that value is then handed to Glide.
                int bookmarkImageResId = context.getResources().getIdentifier(bookmarkImageResName, "drawable", context.getApplicationInfo().packageName);
                String bookmarkUrl = bookmark.getUrl();

                Bitmap bookmarkBitmap = unselectedBookmarkBitmap;
                // The starting state is looked up in Favorites.favorites by title, so the title
                // serves as the key here.
                if (Favorites.favorites.containsKey(bookmark.getTitle())) {
                    selected[0] = selected[0] ^ 1;
                    bookmarkBitmap = selectedBookmarkBitmap;
                }

                RelativeLayout horizontalLayout = new RelativeLayout(context);
                horizontalLayout.setLayoutParams(new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, layoutHeight
                ));
                horizontalLayout.setClickable(true);
                horizontalLayout.setFocusable(true);

                RelativeLayout.LayoutParams imageViewParams = new RelativeLayout.LayoutParams(imageWidth, imageHeight);
                // This pins the image to the left edge.
                imageViewParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
                imageViewParams.addRule(RelativeLayout.CENTER_VERTICAL);
                imageViewParams.setMargins(30, 30, 20, 30);

                ImageView imageView = new ImageView(context);
                imageView.setId(R.id.image_view);
                imageView.setLayoutParams(imageViewParams);
                // An exception thrown while setting up the load is only printed, so the row is
                // still built without its image.
                try {
                    Glide.with(context)
                            .load(bookmarkImageResId)
                            .centerCrop()
                            .into(imageView);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                RelativeLayout.LayoutParams toggleBookmarkButtonParams = new RelativeLayout.LayoutParams(bookmarkSize, bookmarkSize);
                toggleBookmarkButtonParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                toggleBookmarkButtonParams.addRule(RelativeLayout.CENTER_VERTICAL);
                toggleBookmarkButtonParams.rightMargin = 25;

                ImageView toggleBookmarkButton = new ImageView(context);
                toggleBookmarkButton.setId(R.id.bookmark_button);
                toggleBookmarkButton.setLayoutParams(toggleBookmarkButtonParams);
                toggleBookmarkButton.setClickable(true);
                toggleBookmarkButton.setFocusable(true);
                try {
                    Glide.with(context)
                            .load(bookmarkBitmap)
                            .into(toggleBookmarkButton);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Flips the captured state, swaps the icon, shows a toast, passes the new state to
                // Favorites.setFavorite, and then redraws the whole list.
                toggleBookmarkButton.setOnClickListener(view -> {
                    selected[0] = selected[0] ^ 1;
                    if (selected[0] == 1) {
                        try {
                            Glide.with(context)
                                    .load(selectedBookmarkBitmap)
                                    .into(toggleBookmarkButton);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        showToast(title + " додано в закладки");
                        Favorites.setFavorite(title, true);
                    } else {
                        try {
                            Glide.with(context)
                                    .load(unselectedBookmarkBitmap)
                                    .into(toggleBookmarkButton);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        // On the bookmarks page the item is dropped from list, so the rebuild
                        // leaves it out. showBookmarks passes a fresh copy, so its map stays
                        // unchanged.
                        if (bookmarksPage) {
                            list.remove(bookmark);
                        }
                        showToast(title + " видалено із закладок");
                        Favorites.setFavorite(title, false);
                    }
                    // The rebuild derives every row's state again from Favorites.favorites and
                    // recreates all rows and listeners.
                    populateBookmarks(list, root);
                });

                // The text column is the display width minus two image widths. For example, 1080 -
                // 2 * 216 = 648 px, which leaves room for the image on the left and the icons on
                // the right.
                RelativeLayout.LayoutParams textViewsParams = new RelativeLayout.LayoutParams(getScreenWidth() - (imageWidth * 2), RelativeLayout.LayoutParams.WRAP_CONTENT);
                textViewsParams.addRule(RelativeLayout.RIGHT_OF, imageView.getId());
                textViewsParams.addRule(RelativeLayout.CENTER_VERTICAL);
                LinearLayout textViewsLayout = new LinearLayout(context);
                textViewsLayout.setOrientation(LinearLayout.VERTICAL);
                textViewsLayout.setLayoutParams(textViewsParams);
                textViewsLayout.setGravity(Gravity.LEFT);

                TextView titleTextView = new TextView(context);
                titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 21);
                titleTextView.setTypeface(null, Typeface.BOLD);
                titleTextView.setGravity(Gravity.LEFT);
                titleTextView.setText(title);

                if (theme.equals(context.getResources().getString(R.string.light_theme))) {
                    titleTextView.setTextColor(ContextCompat.getColor(context, R.color.dark_gray));
                } else if (theme.equals(context.getResources().getString(R.string.dark_theme))) {
                    titleTextView.setTextColor(ContextCompat.getColor(context, R.color.input_login_bg_gray));
                }

                RelativeLayout.LayoutParams iconParams = new RelativeLayout.LayoutParams(arrowSize, arrowSize);
                // Placed by the toggle's id, which RelativeLayout resolves within the row even
                // though the toggle is added after the icon.
                iconParams.addRule(RelativeLayout.LEFT_OF, toggleBookmarkButton.getId());
                iconParams.addRule(RelativeLayout.CENTER_VERTICAL);
                ImageView iconImageView = new ImageView(context);
                iconImageView.setLayoutParams(iconParams);
                try {
                    Glide.with(context)
                            .load(iconBitmap)
                            .into(iconImageView);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                TextView subtitleTextView = new TextView(context);
                subtitleTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
                subtitleTextView.setGravity(Gravity.START);
                subtitleTextView.setTextColor(Color.GRAY);
                subtitleTextView.setText(subtitle);

                textViewsLayout.addView(titleTextView);
                textViewsLayout.addView(subtitleTextView);

                horizontalLayout.addView(imageView);
                horizontalLayout.addView(textViewsLayout);
                // The arrow icon is added only when the subtitle contains the device_type string.
                if (subtitle.contains(context.getResources().getString(R.string.device_type))) {
                    horizontalLayout.addView(iconImageView);
                }
                horizontalLayout.addView(toggleBookmarkButton);

                View divider = new View(context);
                divider.setLayoutParams(new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, 2
                ));
                divider.setBackgroundColor(ContextCompat.getColor(context, R.color.light_gray));

                linearLayout.addView(horizontalLayout);
                linearLayout.addView(divider);

                // Repeated for every row. With an empty list the loop never runs and the container
                // keeps its previous colour.
                if (theme.equals(context.getResources().getString(R.string.light_theme))) {
                    linearLayout.setBackgroundColor(ContextCompat.getColor(context.getApplicationContext(), R.color.input_login_bg_gray));
                } else if (theme.equals(context.getResources().getString(R.string.dark_theme))) {
                    linearLayout.setBackgroundColor(ContextCompat.getColor(context.getApplicationContext(), R.color.black));
                }

                // The static Playback fields are filled before either broadcast is sent, and the
                // last row clicked overwrites them.
                horizontalLayout.setOnClickListener(view -> {
                    Playback.bookmarks = bookmarksPage;
                    Playback.id = bookmarkId;
                    Playback.url = bookmarkUrl;
                    Playback.referer = "";

                    showAdOrPlayVideo();
                });
                setTouchFeedback(horizontalLayout);

                horizontalLayout.setOnFocusChangeListener((view, hasFocus) -> {
                    if (hasFocus) {
                        view.setBackgroundColor(ContextCompat.getColor(context, R.color.blue));
                    } else {
                        view.setBackgroundColor(Color.parseColor("#ffffff"));
                    }
                });
            }
        }
    }

    public void showBookmarks(View root, Map<String, Bookmark> map) {
        if (root != null) {
            // The background task only posts back to the main looper, so populateBookmarks runs on
            // the UI thread. It receives a new list copied from the map's values, which the toggle
            // handler may then shrink.
            AsyncTask.execute(() -> new Handler(Looper.getMainLooper()).post(() -> {
                if (map != null) {
                    populateBookmarks(new ArrayList<>(map.values()), root);
                }
            }));
        }
    }

    public void showGenres(View root, Map<String, Set<Bookmark>> map) {
        // Broadcast before the null check, so it goes out even when root is null and no genres are
        // drawn.
        closeSearchView();
        if (root != null) {
            // The same main-looper hand-off as in showBookmarks. A null map draws nothing and
            // leaves the old rows in place.
            AsyncTask.execute(() -> new Handler(Looper.getMainLooper()).post(() -> {
                if (map != null) {
                    populateGenres(map, root);
                }
            }));
        }
    }
}
