/*
 * Lists notices in a RecyclerView and marks each unread one as read on the server while binding
 * it. onBindViewHolder fills in the title, content and time. For a bean whose status string is "0"
 * it also calls setRead, which posts the ids with the session parameters. The reply is only
 * logged, and the bean's status is not changed here. The row icon is picked from the running app's
 * package name.
 */
package com.brivitor.global.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.brivitor.global.R;
import com.brivitor.global.api.BrivitorApi;
import com.brivitor.global.bean.MessageBean;
import com.brivitor.global.widget.AutoAlignTextView;
import com.vise.log.ViseLog;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import brivitor.netlibrary.http.RxHttpUtils;
import brivitor.netlibrary.http.callback.ACallback;

public class MessageAdapter extends RecyclerView.Adapter<MessageAdapter.MyViewHolder> {

    private Context mContext;
    private List<MessageBean> messageBeanList;

    /**
     * The raw List is stored unchecked, so its elements must be MessageBean or binding fails with
     * a cast error.
     */
    public MessageAdapter(Context context, List messageBeanList) {
        mContext = context;
        this.messageBeanList = messageBeanList;
    }

    @Override
    public int getItemCount() {
        // The size is read directly, so the list passed to the constructor must not be null.
        return messageBeanList.size();
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        //填充布局
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_message_list, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {
// 绑定数据
        if (null != messageBeanList && messageBeanList.size() > 0) {
            MessageBean bean = messageBeanList.get(position);

            if (null != bean) {

                String noticeContent = bean.getNoticeContent();
                // An empty field leaves whatever text the view already had, which for a recycled
                // row is the previous notice's text.
                if (!TextUtils.isEmpty(noticeContent)) {
                    holder.contentText.setText(noticeContent);
                }

                String noticeTitle = bean.getNoticeTitle();
                if (!TextUtils.isEmpty(noticeTitle)) {
                    holder.titleText.setText(noticeTitle);
                }

                String createTime = bean.getCreateTime();
                if (!TextUtils.isEmpty(createTime)) {
                    holder.timeText.setText(createTime);
                }

                //0未读
                if (bean.getUserNoticeStatus().equals("0")) {
                    setRead(bean.getUserNoticeId(),bean.getNoticeId());
                }

                //按包名区分图标
                if ("com.brivitor.global.agent1".equals(mContext.getPackageName())) {
                    holder.unreadIcon.setImageDrawable(mContext.getResources().getDrawable(R.mipmap.ic_launcher_agent_1));
                }else if("com.brivitor.global.web".equals(mContext.getPackageName())) {
                    holder.unreadIcon.setImageDrawable(mContext.getResources().getDrawable(R.mipmap.ic_launcher_official));
                }else {
                    holder.unreadIcon.setImageDrawable(mContext.getResources().getDrawable(R.mipmap.ic_launcher));
                }
            }

        }
    }

    class MyViewHolder extends RecyclerView.ViewHolder {
        TextView titleText;
        AutoAlignTextView contentText;
        TextView timeText;
        ImageView unreadIcon;

        public MyViewHolder(View view) {
            super(view);
            titleText = view.findViewById(R.id.notice_title);
            contentText = (AutoAlignTextView) view.findViewById(R.id.notice_text);
            timeText = view.findViewById(R.id.notice_time);
            unreadIcon = (ImageView) view.findViewById(R.id.unread_messages_im);
        }
    }

    /**
     * 已读
     *
     * @param userNoticeId
     * @param noticeId
     */
    public void setRead(int userNoticeId, int noticeId) {
        // With no messages loaded, no request is sent.
        if (messageBeanList.size()==0) {
            return;
        }
        Map<String, String> map = new HashMap<>();
        // An id of 7 is sent as "7", while an id of 1 is sent as an empty string.
        if (userNoticeId != 1) {
            map.put("userNoticeId",String.valueOf(userNoticeId));
        } else {
            map.put("userNoticeId", "");
        }
        map.put("noticeId", String.valueOf(noticeId));
        // The request runs asynchronously. All three callbacks only log, so the UI never reflects
        // success or failure.
        RxHttpUtils.POST("notice/updateUserNotice.html?")
                .baseUrl(BrivitorApi.BaseOsfingerauth).addParams(BrivitorApi.baseParamWithSession(map))
                .request(new ACallback<String>() {
            @Override
            public void onFail(int errorCode, String errorMsg) {
                ViseLog.e("updateUserNotice:" + errorMsg);
            }

            @Override
            public void onSuccess(JsonObject jsonObject) {
                ViseLog.e("updateUserNotice:" + jsonObject);
            }

            @Override
            public void onErrorCode(JsonObject result) {
                ViseLog.e("updateUserNotice:" + result);
            }

        });
    }

}
