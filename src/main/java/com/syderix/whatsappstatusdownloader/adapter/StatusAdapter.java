/*
 * RecyclerView adapter that lists status files as rows. Each row is a custom FrameLayout that
 * binds a thumbnail, a Photo or Video label and buttons for the status at its position. statusType
 * decides the row action: type 6 rows share the file, other rows copy it into the status
 * directory. Saving and deleting run on background tasks with a progress dialog, and on success
 * remove the item from the adapter's list and redraw it. After either result, the registered
 * EmptyListener is notified if the list is empty. Tapping a row opens StatusDetails with the whole
 * list and the tapped position.
 */
package com.syderix.whatsappstatusdownloader.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.syderix.whatsappstatusdownloader.R;
import com.syderix.whatsappstatusdownloader.activity.StatusDetails;
import com.syderix.whatsappstatusdownloader.model.StatusFile;
import com.syderix.whatsappstatusdownloader.utility.GenericViewHolder;
import com.syderix.whatsappstatusdownloader.utility.StatusUtils;

import de.hdodenhof.circleimageview.CircleImageView;

import dmax.dialog.SpotsDialog;

import java.io.File;
import java.util.ArrayList;

public class StatusAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * When true, rows show a delete button and the share action is suppressed; it changes only
     * through setSelectionMode.
     */
    private boolean selectionMode = false;
    private Context context;
    /**
     * The constructor stores the list reference it is given, so the removals below also change the
     * caller's list.
     */
    private ArrayList<StatusFile> statuses;
    private int statusType;
    private EmptyListener listener;

    /**
     * Invoked after a save or delete result is handled and the list is then empty.
     */
    public interface EmptyListener {
        public void onEmpty();
    }

    public StatusAdapter(Context context, ArrayList<StatusFile> statuses, int statusType) {
        this.context = context;
        this.statuses = statuses;
        this.statusType = statusType;
    }

    /**
     * Each holder wraps a new StatusItemView. onBindViewHolder casts itemView back to that class,
     * so every holder must come from here.
     */
    public GenericViewHolder<StatusItemView> createItemHolder(ViewGroup parent, int viewType) {
        return new GenericViewHolder<StatusItemView>(new StatusItemView(context, viewType));
    }

    public void setEmptyListener(EmptyListener listener) {
        this.listener = listener;
    }

    /**
     * One row; its child views are looked up once at creation and reused on every bind.
     */
    private class StatusItemView extends FrameLayout {

        final View inflatedView;
        ArrayList<Object> payloads = new ArrayList<>();
        ArrayList<Object> extras = new ArrayList<>();
        CircleImageView statusImage;
        TextView typeLabel;
        ImageView actionButton;
        ImageView deleteButton;


        public StatusItemView(Context context, int type) {
            super(context);

            inflatedView = inflate(getContext(), R.layout.list_item_status, this);
            statusImage = findViewById(R.id.imgStatus);
            typeLabel = findViewById(R.id.txtVideoImage);
            actionButton = findViewById(R.id.imgDownloadShare);
            deleteButton = findViewById(R.id.imgDeleteSavedStatus);

        }


        /**
         * Rebinds the row to statuses[item]. Every listener is replaced, so a recycled row never
         * acts on a status it showed before.
         */
        public void bind(int item) {
            final StatusFile status = statuses.get(item);


            // file type 2 is a video
            if (status.fileType == 2) {
                typeLabel.setText("Video");
            } else
                typeLabel.setText("Photo");

            // The thumbnail is loaded from the file on disk; a null path falls back to the share
            // drawable.
            if (status.filePath != null)
                Glide.with(context).load(Uri.fromFile(new File(status.filePath))).dontAnimate().into(statusImage);
            else
                Glide.with(context).load(R.drawable.ic_share).dontAnimate().into(statusImage);

            // status type 6 is the saved statuses list
            if (statusType == 6) {
                actionButton.setImageResource(R.drawable.ic_share);
            } else {
                if (status.downloaded)
                    actionButton.setImageResource(R.drawable.ic_downloaded);
                else
                    actionButton.setImageResource(R.drawable.ic_download);
            }


            if (isSelectionMode()) {
                deleteButton.setVisibility(View.VISIBLE);
            } else
                deleteButton.setVisibility(View.GONE);

            actionButton.setBackgroundResource(StatusUtils.getSelectableBackgroundCompat(context));
            actionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Lists other than type 6 download. In the saved list, sharing is blocked
                    // while selection mode is on, so taps there do nothing.
                    if (statusType != 6)
                        saveStatus(status, actionButton);
                    else {
                        if (!isSelectionMode())
                            StatusUtils.shareFile(context, status.filePath);
                    }
                }
            });


            deleteButton.setBackgroundResource(StatusUtils.getSelectableBackgroundCompat(context));
            deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    deleteStatus(status);
                }
            });


            // The row's tag holds its position as of the last bind; the click below reads it back.
            setBackgroundResource(StatusUtils.getSelectableBackground(context));
            setTag(item);
            setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, StatusDetails.class);
                    // These keys match those StatusDetails reads, so the viewer opens on this row
                    // with the same action type.
                    intent.putExtra("model_status", statuses);
                    intent.putExtra("position", (Integer) v.getTag());
                    intent.putExtra("status", statusType);
                    context.startActivity(intent);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return statuses.size();
    }


    /**
     * Rebinds every row so the delete buttons appear or disappear together.
     */
    public void setSelectionMode(boolean selectionMode) {
        this.selectionMode = selectionMode;
        notifyDataSetChanged();
    }

    public boolean isSelectionMode() {
        return selectionMode;
    }

    /**
     * Statuses that are already saved are skipped without any toast.
     */
    private void saveStatus(final StatusFile status, final ImageView clicked) {
        Log.d("myFilName", status.toString());
        if (!StatusUtils.isAlreadySaved(status.fileName)) {
            new AsyncTask<Void, Void, Boolean>() {

                private AlertDialog progressDialog;

                protected Boolean runSave(Void... params) {
                    return StatusUtils.copyToStatusDirectory(status.filePath);
                }

                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                    progressDialog = new SpotsDialog(context, "Downloading");
                    progressDialog.setCancelable(false);
                    progressDialog.show();
                }

                protected void showResult(Boolean result) {
                    super.onPostExecute(result);
                    // The dialog stays up one more second after the result; the list update below
                    // happens at once.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (progressDialog.isShowing()) {
                                progressDialog.dismiss();
                            }
                        }
                    }, 1000);
                    if (result) {
                        StatusUtils.showToast(context, "Status saved");
                        clicked.setImageResource(R.drawable.ic_downloaded);
                        // The saved item is marked downloaded and then removed, so it leaves this
                        // list. A full rebind follows because the removal shifts later positions.
                        status.downloaded = true;
                        statuses.remove(status);
                        notifyDataSetChanged();
                    } else {
                        StatusUtils.showToast(context, "Failed to save");
                    }
                    // Runs after success and failure alike.
                    if (statuses.isEmpty() && listener != null) {
                        listener.onEmpty();
                    }
                }

                @Override
                protected Boolean doInBackground(Void... params) {
                    return runSave(params);
                }

                @Override
                protected void onPostExecute(Boolean result) {
                    showResult(result);
                }
            }.execute();

        }
    }

    /**
     * Deletes the file on a background task. Unlike saving, there is no already-done check, and
     * the dialog closes as soon as the result arrives.
     */
    private void deleteStatus(final StatusFile status) {
        new AsyncTask<Void, Void, Boolean>() {
            private AlertDialog progressDialog;

            protected Boolean runDelete(Void... params) {
                return StatusUtils.deleteFile(status.filePath);
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                progressDialog = new SpotsDialog(context, "Downloading");
                progressDialog.setCancelable(false);
                progressDialog.show();
            }

            protected void showResult(Boolean result) {
                super.onPostExecute(result);
                if (progressDialog.isShowing())
                    progressDialog.dismiss();
                if (result) {
                    StatusUtils.showToast(context, "Status deleted");
                    // Only a successful delete removes the item and redraws the list.
                    statuses.remove(status);
                    notifyDataSetChanged();
                } else {
                    StatusUtils.showToast(context, "Failed to delete");
                }
                if (statuses.isEmpty() && listener != null) {
                    listener.onEmpty();
                }
            }

            @Override
            protected Boolean doInBackground(Void... params) {
                return runDelete(params);
            }

            @Override
            protected void onPostExecute(Boolean result) {
                showResult(result);
            }
        }.execute();
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        StatusItemView view = (StatusItemView) holder.itemView;
        view.bind(position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemHolder(parent, viewType);
    }

    @Override
    public int getItemViewType(int position) {
        // Every row has the same view type, so RecyclerView can reuse any row for any position.
        return 1;

    }
}
