/*
 * Drives a RecyclerView over one flat list in which each header row (one per ringtone) may be
 * followed by its child rows. Only one header is open at a time: opening or closing one moves its
 * children between the list and that header's invisibleChildren. Header rows start and stop
 * preview playback through the static iPlayer, using playingFileName to know which row shows the
 * pause icon and equalizer, and every few plays they show the interstitial ad instead. Child rows
 * record the chosen file and action in CONST's static fields and then call setAsDefault, which
 * runs SetTone once permissions allow; SetTone reads those fields, so they must be set first.
 */
package ringtone;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.media.RingtoneManager;
import android.os.Build;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import es.claucookie.miniequalizerlibrary.EqualizerView;

import java.util.ArrayList;
import java.util.List;

public class AdapterExpandableRecyclerView extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<GSRingtone> data;

    public static final int HEADER = 0;
    public static final int CHILD = 1;
    private Context _context;
    /**
     * Raw file name of the clip started from a header, shared statically by every instance. It is
     * set when playback starts and cleared when the same row is tapped to stop. Binding compares
     * it with each header's RAW_FILE_NAME while iPlayer reports playing.
     */
    public static String playingFileName;
    /**
     * Open flag per header, indexed by header ordinal. The collapse loop leaves at most one header
     * open and runs before the new header's position is read, so headers before an open one have
     * no children in the list and their position equals their ordinal. The array is sized from the
     * list at construction, which holds only headers when it comes from CONST.getRingtone.
     */
    private boolean[] allChildListViewStatus;

    public AdapterExpandableRecyclerView(Activity activity, List<GSRingtone> data) {
        this._context = activity;
        this.data = data;
        allChildListViewStatus = new boolean[data.size()];
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case HEADER:
                LayoutInflater inflater = (LayoutInflater) parent.getContext().getSystemService
                        (Context.LAYOUT_INFLATER_SERVICE);
                return new ListHeaderViewHolder(inflater.inflate(R.layout.adapter_ringtone_header, parent, false));
            case CHILD:
                LayoutInflater inflater2 = (LayoutInflater) parent.getContext().getSystemService
                        (Context.LAYOUT_INFLATER_SERVICE);
                return new ChildViewHolder(inflater2.inflate(R.layout.adapter_ringtone_child, parent, false));
        }
        // Reached only for a view type other than HEADER or CHILD, in which case null is returned.
        return null;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {

        // The row's type field selects the branch and also feeds getItemViewType, so the holder
        // cast below matches the view created for that type.
        final GSRingtone GSFile = data.get(position);
        switch (GSFile.type) {
            case HEADER:
                final ListHeaderViewHolder itemControllerHeader = (ListHeaderViewHolder) holder;
                itemControllerHeader.header_title.setText(GSFile.SHOW_FILENAME);
                // Recycled holders may still show a previous row's playing state. The idle look is
                // therefore restored first, and the playing look is applied again only when this
                // row's file is the one iPlayer is playing.
                itemControllerHeader.equalizer.stopBars();
                itemControllerHeader.equalizer.setVisibility(View.GONE);
                itemControllerHeader.btn_play.setImageResource(R.drawable.ic_play);
                itemControllerHeader.rItem = GSFile;

                if (iPlayer.isPlaying() && playingFileName.equals(itemControllerHeader.rItem.RAW_FILE_NAME)) {
                    itemControllerHeader.equalizer.animateBars();
                    itemControllerHeader.equalizer.setVisibility(View.VISIBLE);
                    itemControllerHeader.btn_play.setImageResource(R.drawable.ic_pause);
                }

                itemControllerHeader.relativeFull.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A null list means this header is open, with its children in data, so the
                        // tap collapses it. A non-null list, which every header has after
                        // CONST.getRingtone, means it is closed.
                        if (GSFile.invisibleChildren == null) {
                            GSFile.invisibleChildren = new ArrayList<>();
                            int count = 0;
                            // The position is looked up at click time because rows above may have
                            // been inserted or removed since binding. Children are removed while
                            // the next row is CHILD, so the loop stops at the next header or at
                            // the end of the list.
                            int pos = data.indexOf(itemControllerHeader.rItem);
                            while (data.size() > pos + 1 && data.get(pos + 1).type == CHILD) {
                                GSFile.invisibleChildren.add(data.remove(pos + 1));
                                count++;
                            }
                            notifyItemRangeRemoved(pos + 1, count);
                            allChildListViewStatus[pos] = false;
                        } else {
                            // Collapse every expanded header before expanding this one
                            for (int i = 0; i < allChildListViewStatus.length; i++) {
                                GSRingtone header = data.get(i);
                                if (allChildListViewStatus[i]) {
                                    header.invisibleChildren = new ArrayList<>();
                                    int count = 0;
                                    while (data.size() > i + 1 && data.get(i + 1).type == CHILD) {
                                        header.invisibleChildren.add(data.remove(i + 1));
                                        count++;
                                    }
                                    notifyItemRangeRemoved(i + 1, count);
                                    allChildListViewStatus[i] = false;
                                }
                            }
                            // Looked up after the collapse loop, because closing a header above
                            // this one shifts it up. Example with headers A, B, C and B open (list
                            // A, B, b, C): tapping C removes b, then finds C at 2 and inserts its
                            // child at 3; i ends at 4, so the call is notifyItemRangeInserted(3,
                            // 1).
                            int index = data.indexOf(itemControllerHeader.rItem);
                            int i = index + 1;
                            for (GSRingtone child : GSFile.invisibleChildren) {
                                data.add(i, child);
                                i++;
                            }
                            notifyItemRangeInserted(index + 1, i - index - 1);
                            // Setting the list to null marks the header as open for the next tap.
                            GSFile.invisibleChildren = null;
                            allChildListViewStatus[index] = true;
                        }
                    }
                });

                View.OnClickListener listener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Tapping the row that is playing stops it; clearing playingFileName keeps
                        // later binds from showing that row as playing.
                        if (iPlayer.isPlaying() && playingFileName.equals(GSFile.RAW_FILE_NAME)) {
                            playingFileName = null;
                            iPlayer.stopPlaying();
                            itemControllerHeader.equalizer.stopBars();
                            itemControllerHeader.btn_play.setVisibility(View.VISIBLE);
                            itemControllerHeader.btn_play.setImageResource(R.drawable.ic_play);
                        } else if((ActivityMain.interstitialAd.isAdLoaded()) && (CONST.CURRENT_COUNT >= CONST.SHOW_COUNT)){
                            notifyDataSetChanged();
                            CONST.CURRENT_COUNT = 1;
                            ActivityMain.interstitialAd.show();

                        }else {
                            playingFileName = GSFile.RAW_FILE_NAME;
                            // The raw resource is looked up by the file name without its
                            // extension, so tone.mp3 becomes the raw resource tone.
                            int id = _context.getResources().getIdentifier(
                                    playingFileName.substring(0, playingFileName.lastIndexOf('.')), "raw",
                                    _context.getPackageName());
                            // Order matters: createPath replaces the player and sets the
                            // AudioManager that requestAudioFocus uses. The completion listener
                            // must then be attached to the new player, since it refreshes the list
                            // when the clip ends.
                            iPlayer.createPath(_context, id);
                            iPlayer.requestAudioFocus();
                            iPlayer.startPlayer();
                            iPlayer.notifyDataOnCompletionListener();
                            itemControllerHeader.btn_play.setImageResource(R.drawable.ic_pause);
                            CONST.CURRENT_COUNT++;
                        }
                        // Rebinding all rows clears the pause icon and equalizer from any other
                        // header that was playing.
                        notifyDataSetChanged();
                    }
                };

                itemControllerHeader.relViewPlayButton.setOnClickListener(listener);
                itemControllerHeader.btn_play.setOnClickListener(listener);

                break;
            case CHILD:
                final ChildViewHolder cHolder = (ChildViewHolder) holder;
                cHolder.cItem = GSFile;

                cHolder.relViewRingtone.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // SetTone reads these static fields when it runs, so they are written
                        // before setAsDefault starts it. The five child buttons differ only in
                        // SELECTED_TYPE.
                        CONST.SELECTED_RAW_FILE_NAME = GSFile.RAW_FILE_NAME;
                        CONST.SELECTED_SHOW_FILE_NAME = GSFile.SHOW_FILENAME;
                        CONST.SELECTED_TYPE = RingtoneManager.TYPE_RINGTONE;
                        setAsDefault();
                    }
                });
                cHolder.relViewAlarm.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        CONST.SELECTED_RAW_FILE_NAME = GSFile.RAW_FILE_NAME;
                        CONST.SELECTED_SHOW_FILE_NAME = GSFile.SHOW_FILENAME;
                        CONST.SELECTED_TYPE = RingtoneManager.TYPE_ALARM;
                        setAsDefault();
                    }
                });
                cHolder.relViewNotification.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        CONST.SELECTED_RAW_FILE_NAME = GSFile.RAW_FILE_NAME;
                        CONST.SELECTED_SHOW_FILE_NAME = GSFile.SHOW_FILENAME;
                        CONST.SELECTED_TYPE = RingtoneManager.TYPE_NOTIFICATION;
                        setAsDefault();
                    }
                });
                cHolder.relativeViewContact.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        CONST.SELECTED_RAW_FILE_NAME = GSFile.RAW_FILE_NAME;
                        CONST.SELECTED_SHOW_FILE_NAME = GSFile.SHOW_FILENAME;
                        // TYPE_CONTACT and TYPE_SHARE are app values that SetTone handles itself
                        // instead of passing them to RingtoneManager.
                        CONST.SELECTED_TYPE = CONST.TYPE_CONTACT;
                        setAsDefault();
                    }
                });
                cHolder.relativeViewShare.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        CONST.SELECTED_RAW_FILE_NAME = GSFile.RAW_FILE_NAME;
                        CONST.SELECTED_SHOW_FILE_NAME = GSFile.SHOW_FILENAME;
                        CONST.SELECTED_TYPE = CONST.TYPE_SHARE;
                        setAsDefault();
                    }
                });

                break;
        }
    }

    /**
     * rItem is set at each bind so the click handlers can find the header's current list position
     * via indexOf.
     */
    private class ListHeaderViewHolder extends RecyclerView.ViewHolder {

        TextView header_title;
        EqualizerView equalizer;
        RelativeLayout relativeFull;
        RelativeLayout relViewPlayButton;
        GSRingtone rItem;
        ImageView btn_play;

        ListHeaderViewHolder(View itemView) {
            super(itemView);
            relativeFull = itemView.findViewById(R.id.relativeFull);
            header_title = itemView.findViewById(R.id.header_title);
            relViewPlayButton = itemView.findViewById(R.id.relViewPlayButton);
            btn_play = itemView.findViewById(R.id.btn_play);
            equalizer = itemView.findViewById(R.id.equalizer_view);
        }
    }

    /**
     * cItem holds the bound row; each of the five layouts triggers one SetTone action.
     */
    private static class ChildViewHolder extends RecyclerView.ViewHolder {
        GSRingtone cItem;
        RelativeLayout relViewNotification;
        RelativeLayout relViewAlarm;
        RelativeLayout relViewRingtone;
        RelativeLayout relativeViewContact;
        RelativeLayout relativeViewShare;

        private ChildViewHolder(View itemView) {
            super(itemView);
            relViewNotification = itemView.findViewById(R.id.relativeViewNotification);
            relViewAlarm = itemView.findViewById(R.id.relativeViewAlaram);
            relViewRingtone = itemView.findViewById(R.id.relativeViewRingtone);
            relativeViewContact = itemView.findViewById(R.id.relativeContact);
            relativeViewShare = itemView.findViewById(R.id.relativeShare);
        }
    }

    @Override
    public int getItemViewType(int position) {
        return data.get(position).type;
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    private void setAsDefault() {
        // On API 23 and later, without the system write-settings grant, the task runs only if the
        // storage, contacts and write-settings permission checks all pass; otherwise ActivityMain
        // shows its permission dialog. On earlier versions, or with the grant already given,
        // SetTone runs directly. Share and contact actions go through the same check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                && !Settings.System.canWrite(_context)) {
            if (ContextCompat.checkSelfPermission(_context, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED &&
                    ContextCompat.checkSelfPermission(_context, Manifest.permission.WRITE_CONTACTS)
                            == PackageManager.PERMISSION_GRANTED
                    && ContextCompat.checkSelfPermission(_context, Manifest.permission.WRITE_SETTINGS)
                    == PackageManager.PERMISSION_GRANTED) {

                new SetTone(_context).execute();

            } else ActivityMain.openDialogForPermission();
        } else {
                new SetTone(_context).execute();
        }
    }
}
