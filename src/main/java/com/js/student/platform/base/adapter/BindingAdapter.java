/*
 * Lists binding requests in a ListView. Each ExerciseInfo row shows the avatar, parent name,
 * identity and phone, and pending rows offer agree and refuse buttons. Agree posts the decision at
 * once. Refuse first opens a confirm dialog, and only its confirm button posts. Both paths go
 * through submitBinding, which shows a loading dialog, sends the stored uuid with the row's parent
 * id and decision code, and passes the reply to SubmitResponseListener. That listener toasts on
 * result code 1001 and hides the loading dialog.
 */
package com.js.student.platform.base.adapter;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.js.student.platform.R;
import com.js.student.platform.api.entity.ExerciseInfo;
import com.js.student.platform.api.entity.HeadersResponse;
import com.js.student.platform.api.http.ApiUrls;
import com.js.student.platform.api.http.RequestHelper;
import com.js.student.platform.api.response.PlainAckResponse;
import com.js.student.platform.base.storage.impl.PreferenceConfig;
import com.js.student.platform.data.ExamItemData;
import com.js.student.platform.util.CommonUtils;
import com.js.student.platform.util.ScreenAdapter;
import com.js.student.platform.base.utils.DialogUtils;
import com.js.student.platform.base.utils.LoadingDialogUtils;
import com.js.student.platform.base.utils.ToastUtil;
import com.js.student.platform.base.view.CircleImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class BindingAdapter extends BaseAdapter {

    /**
     * Backing rows for the list. Click listeners keep a position and look the row up only at click
     * or confirm time, so replacing this list changes which row a stored position refers to.
     */
    private ArrayList<ExerciseInfo> exercises;
    private Activity activity;
    private LayoutInflater inflater;
    private com.nostra13.universalimageloader.core.ImageLoader imageLoader = com.nostra13.universalimageloader.core.ImageLoader.getInstance();
    protected ExamItemData examItemData;

    public BindingAdapter(ArrayList<ExerciseInfo> exercises, Activity activity) {
        this.exercises = exercises;
        this.activity = activity;
        this.inflater = LayoutInflater.from(activity);
        // The preference store that supplies the uuid sent with every binding change.
        this.examItemData = PreferenceConfig.getInstance(activity);
    }

    /**
     * Swaps the backing list without calling notifyDataSetChanged, so the caller must notify for
     * the ListView to redraw.
     */
    public void setExercises(ArrayList<ExerciseInfo> exercises) {
        this.exercises = exercises;
    }

    @Override
    public int getCount() {
        return exercises.size();
    }

    @Override
    public Object getItem(int position) {
        return exercises.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        // Inflates the row and finds its child views only for a new row. A recycled row reuses the
        // holder kept in its tag.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.item_binding_list, null);
            holder.rootView = (RelativeLayout) convertView
                    .findViewById(R.id.rl_item_binding_background);
            // Screen adaptation runs once per freshly inflated row and is never repeated on
            // recycled rows.
            ScreenAdapter.adaptViewTreeDefault(holder.rootView);

            holder.headerView = (CircleImageView) convertView
                    .findViewById(R.id.iv_item_binding_header);
            holder.nameView = (TextView) convertView
                    .findViewById(R.id.tv_item_binding_name);
            holder.identityView = (TextView) convertView
                    .findViewById(R.id.tv_item_binding_identity);
            holder.phoneView = (TextView) convertView
                    .findViewById(R.id.tv_item_binding_phone);
            holder.btnBgLayout = (LinearLayout) convertView
                    .findViewById(R.id.ll_item_binding_btn_bg);
            holder.agreeButton = (Button) convertView
                    .findViewById(R.id.btn_item_binding_agree);
            holder.refusalButton = (Button) convertView
                    .findViewById(R.id.btn_item_binding_refusal);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        ExerciseInfo info = exercises.get(position);

        String headerUrl = info.getAvatar();
        CommonUtils.displayImage(headerUrl, holder.headerView, imageLoader,
                R.drawable.icon_default_header);

        String name = info.getParentName();
        holder.nameView.setText(name);

        String identity = info.getIdentity();
        holder.identityView.setText(identity);

        String phone = info.getParentPhone();
        // A blank or null phone number shows the fallback text 无 instead of an empty field.
        if (CommonUtils.isBlankOrNull(phone)) {
            holder.phoneView.setText("无");
        } else {
            holder.phoneView.setText(phone);
        }

        int status = info.getBindingStatus();
        // Status 0 shows the agree and refuse buttons. Any other status hides them, so only rows
        // in that state can be acted on.
        if (status == 0) {
            holder.btnBgLayout.setVisibility(View.VISIBLE);
        } else {
            holder.btnBgLayout.setVisibility(View.GONE);
        }

        // Listeners are rebuilt on every bind, so a recycled row's buttons carry its current
        // position rather than the one it was first inflated for.
        holder.agreeButton.setOnClickListener(new ActionClickListener(position));
        holder.refusalButton
                .setOnClickListener(new ActionClickListener(position));

        return convertView;
    }

    /**
     * Asks before refusing. The parent's name is filled into the format string, and only the
     * confirm callback sends the refusal.
     */
    private void showRefuseDialog(int position) {
        String title = activity.getString(R.string.dialog_self_title);
        String ok = activity.getString(R.string.dialog_self_yes);
        String cancel = activity.getString(R.string.dialog_self_cancel);
        String name = exercises.get(position).getParentName();
        String message = String.format(activity.getString(R.string.binding_011),
                name);
        DialogUtils
                .showConfirmDialog(activity, title, message, ok, cancel,
                        null, new RefuseConfirmListener(position));
    }

    class ActionClickListener implements View.OnClickListener {

        private int position;

        public ActionClickListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View view) {
            // One listener class serves both buttons and branches on the clicked view's id. Agree
            // submits code 2 directly, while refuse goes through the confirm dialog.
            switch (view.getId()) {
            case R.id.btn_item_binding_agree:
                submitBinding(position, 2);
                break;
            case R.id.btn_item_binding_refusal:
                showRefuseDialog(position);
                break;
            default:
                break;
            }
        }
    }

    /**
     * The row is read when the request is sent, so the position must still be valid in the current
     * list.
     */
    private void submitBinding(int position, int status) {
        ExerciseInfo exerciseInfo = exercises.get(position);

        String uuid = exerciseInfo.getParentId();
        String name = exerciseInfo.getParentName();

        // This loading dialog is hidden in SubmitResponseListener.onSuccess.
        LoadingDialogUtils.showLoading(activity);
        Map<String, String> params = new HashMap<String, String>();
        // uuid comes from the stored examItemData and parent_id from the row's getParentId.
        // binding_type carries the decision: 2 for agree, 3 for refuse.
        params.put("uuid", examItemData.getUuid());
        params.put("parent_id", uuid);
        params.put("binding_type", status + "");

        RequestHelper.postRequest(ApiUrls.URL_CHANGE_BINDING, params,
                25, activity, new SubmitResponseListener(
                        status, name));
    }

    class SubmitResponseListener implements RequestHelper.ResponseListener {

        private String name;
        private int bindingType;

        /**
         * Keeps the decision code and the parent name so the reply toast can mention them.
         */
        public SubmitResponseListener(int bindingType, String name) {
            this.bindingType = bindingType;
            this.name = name;
        }

        @Override
        public void onFailure() {
        }

        @Override
        public void onSuccess(Object response, HeadersResponse headers) {
            // Only a PlainAckResponse whose code is 1001 produces a toast. Any other reply shows
            // nothing.
            if (response != null
                    && response instanceof PlainAckResponse
                    && ((PlainAckResponse) response).getCode() == 1001) {
                // Code 0 uses a plain message. Codes 2 and 3, the only ones this adapter sends,
                // both use the format string with the parent name filled in.
                if (bindingType == 0) {
                    String message = activity.getString(R.string.binding_012);
                    ToastUtil.showToast(activity, message);
                } else {
                    String message = String.format(
                            activity.getString(R.string.binding_010), name);
                    ToastUtil.showToast(activity, message);
                }
            }
            // Hides the loading dialog whether or not the reply carried the success code.
            LoadingDialogUtils.hideLoading();
        }
    }

    class RefuseConfirmListener implements DialogUtils.ConfirmCallback {

        private int position;

        public RefuseConfirmListener(int position) {
            this.position = position;
        }

        @Override
        public void onConfirmClick(DialogInterface dialog) {
            // Confirming sends the refusal code 3 for the row whose position was captured when the
            // dialog opened.
            submitBinding(position, 3);
        }
    }

    /**
     * Caches a row's child views so that binding a recycled row skips the findViewById lookups.
     */
    class ViewHolder {
        RelativeLayout rootView;
        CircleImageView headerView;
        TextView nameView;
        TextView identityView;
        TextView phoneView;
        LinearLayout btnBgLayout;
        Button agreeButton;
        Button refusalButton;
    }
}
