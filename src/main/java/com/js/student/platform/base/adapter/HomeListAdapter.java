/*
 * Binds home-feed rows to two layouts held in one inflated item view, showing either the notice
 * block or the section block and hiding the other. Row images are fetched through the shared image
 * loader with a listener that caches the finished bitmap back on the row's ImageItemInfo, so later
 * binds of that row show it without a new load. Each bind first clears the image views' tags, and
 * a listener only paints its view while it is still that view's tag, so a late load cannot land on
 * a row that was recycled for another position.
 */
package com.js.student.platform.base.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.js.student.platform.R;
import com.js.student.platform.base.activity.personal.PushMsgActivity;
import com.js.student.platform.base.utils.DateUtils;
import com.js.student.platform.base.view.CircleImageView;
import com.js.student.platform.api.entity.ImageItemInfo;
import com.js.student.platform.api.entity.QuestionStats;
import com.js.student.platform.util.CommonUtils;
import com.js.student.platform.util.ScreenAdapter;

import java.util.ArrayList;

/**
 * Home feed list. A row is either the parent-notice card, when isChecked() is true, or a section
 * card whose kind comes from getDynamicType(). getDynamicCount() is the unread count and
 * getBookName() the line under the reading cover.
 */
public class HomeListAdapter extends BaseListAdapter2<ImageItemInfo> {
    /**
     * Process-wide loader instance; every row's load request and displayImage call goes through
     * it.
     */
    private ImageLoader imageLoader = ImageLoader.getInstance();// 图片加载

    /**
     * Holds the looked-up child views of one inflated row; it is stored as the row view's tag so a
     * recycled row is rebound without repeating the findViewById calls.
     */
    class HomeItemViewHolder {
        LinearLayout rootLayout;// adapterItem的根部布局
        RelativeLayout titleGroup;//家长通知布局根部布局
        CircleImageView headImage;//孩子头像
        TextView childName;//孩子姓名
        RelativeLayout msgGroup;//消息根布局
        ImageView msgImage;//消息图片
        TextView msgTitle;//消息标题
        TextView msgTime;//消息发布时间
        TextView msgRedDot;//消息未读数布局
        TextView msgContent;//消息详情
        LinearLayout itemGroup;//非家长通知的内容根部布局
        RelativeLayout partTitleGroup;//各项内容根部布局
        ImageView partTitleImage;//各项的图标
        TextView partTitle;//各项的名字
        TextView partTitleTime;//发布时间
        ImageView partChangeImage;//切换按钮
        TextView partRedDot;//红点
        RelativeLayout adImageGroup;//图片根布局
        ImageView adImage;//各项图片
        RelativeLayout panduGroup;//品读根部布局
        ImageView panduImage;//品读图标
        TextView panduName;//品读书名
        TextView partContent;//各项详情
    }

    /**
     * Callback for one image load into one view. It writes the result into the item at the
     * captured position even when the view has since been reused, so the bitmap is still cached
     * for that row.
     */
    class HomeImageLoadListener implements ImageLoadingListener {

        private ImageView imageView;
        private int position;

        public HomeImageLoadListener(ImageView imageView, int position) {
            this.imageView = imageView;
            this.position = position;
            // Registering itself as the view's tag marks this listener as the current owner of the
            // view; a later bind clears the tag or replaces it with a newer listener, and
            // onLoadingComplete then skips painting.
            imageView.setTag(this);
        }

        @Override
        public void onLoadingStarted(String arg0, View arg1) {

        }

        @Override
        public void onLoadingFailed(String arg0, View arg1, FailReason arg2) {

        }

        @Override
        public void onLoadingComplete(String arg0, View arg1, Bitmap arg2) {// 加载成功
            // Cached before the tag check, so a load that finishes after its row was recycled
            // still saves the bitmap, and the next bind of that position shows it instead of
            // loading again.
            data.get(position).setBitmap(arg2);
            if (imageView.getTag() == this) {
                imageView.setImageBitmap(arg2);
            }
        }

        @Override
        public void onLoadingCancelled(String arg0, View arg1) {

        }
    }

    /**
     * Student info shared by the notice row: getContent() gives the child's photo URL and
     * getTitle() the child's name.
     */
    private QuestionStats student;// 学生信息

    /**
     * Same list handed to the base class; getCount reads its size and the load listeners store
     * bitmaps into its items.
     */
    private ArrayList<ImageItemInfo> data;


    /**
     * data keeps the reference passed in, so getCount reads the caller's list directly and
     * reflects later changes to it.
     */
    public HomeListAdapter(Context context, ArrayList<ImageItemInfo> listData, QuestionStats student) {
        super(context, listData);
        this.data = listData;
        this.student = student;
        if (listData == null) {
            listData = new ArrayList<>();
        }
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public long getItemId(int position) {
        // Row ids are just positions, so they change when items are inserted or removed.
        return position;
    }

    @Override
    public View getItemView(final int position, View convertView, ViewGroup parent) {
        HomeItemViewHolder holder = null;
        if (convertView == null) {
            holder = new HomeItemViewHolder();
            // Inflated without a parent, then scaled once by ScreenAdapter; recycled rows keep the
            // scaled sizes, so the adaptation is not repeated on rebind.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_fr_home_list_item, null);
            holder.rootLayout = (LinearLayout) convertView.findViewById(R.id.item_fr_home_ll_root);
            ScreenAdapter.adaptViewTreeDefault(holder.rootLayout);

            holder.titleGroup = (RelativeLayout) convertView.findViewById(R.id.item_fr_home_rl_title_group);
            holder.headImage = (CircleImageView) convertView.findViewById(R.id.item_fr_home_iv_head_img);
            holder.childName = (TextView) convertView.findViewById(R.id.item_fr_home_tv_child_name);
            holder.msgGroup = (RelativeLayout) convertView.findViewById(R.id.item_fr_home_rl_msg_group);
            holder.msgImage = (ImageView) convertView.findViewById(R.id.item_fr_home_iv_msg_img);
            holder.msgTitle = (TextView) convertView.findViewById(R.id.item_fr_home_tv_msg_title);
            holder.msgTime = (TextView) convertView.findViewById(R.id.item_fr_home_tv_msg_time);
            holder.msgRedDot = (TextView) convertView.findViewById(R.id.item_fr_home_iv_msg_red_pot);
            holder.msgContent = (TextView) convertView.findViewById(R.id.item_fr_home_tv_msg_content);
            holder.itemGroup = (LinearLayout) convertView.findViewById(R.id.item_fr_home_ll_item_group);
            holder.partTitleGroup = (RelativeLayout) convertView.findViewById(R.id.item_fr_home_rl_part_title_group);
            holder.partTitleImage = (ImageView) convertView.findViewById(R.id.item_fr_home_iv_part_title_img);
            holder.partTitle = (TextView) convertView.findViewById(R.id.item_fr_home_tv_part_title);
            holder.partTitleTime = (TextView) convertView.findViewById(R.id.item_fr_home_tv_part_title_time);
            holder.partChangeImage = (ImageView) convertView.findViewById(R.id.item_fr_home_iv_part_change);
            holder.partRedDot = (TextView) convertView.findViewById(R.id.item_fr_home_iv_red_pot);
            holder.adImageGroup = (RelativeLayout) convertView.findViewById(R.id.item_fr_home_iv_part_ad_img_group);
            holder.adImage = (ImageView) convertView.findViewById(R.id.item_fr_home_iv_part_ad_img);
            holder.panduGroup = (RelativeLayout) convertView.findViewById(R.id.item_fr_home_rl_pindu_img_group);
            holder.panduImage = (ImageView) convertView.findViewById(R.id.item_fr_home_iv_pindu_img);
            holder.panduName = (TextView) convertView.findViewById(R.id.item_fr_home_tv_pindu_name);
            holder.partContent = (TextView) convertView.findViewById(R.id.item_fr_home_tv_part_content);
            convertView.setTag(holder);
        } else {
            holder = (HomeItemViewHolder) convertView.getTag();
        }
        // Dropping old tags detaches any listener still loading into these views from an earlier
        // bind, so its onLoadingComplete will not overwrite what this bind shows.
        holder.headImage.setTag(null);
        holder.adImage.setTag(null);
        holder.panduImage.setTag(null);

        if (data.get(position).isChecked()) {//家长通知
            holder.itemGroup.setVisibility(View.GONE);
            holder.titleGroup.setVisibility(View.VISIBLE);
            String photoUrl = student.getContent();//孩子的头像
            // The bitmap cached on the item by an earlier load; for the notice row it is the
            // child's photo.
            Bitmap photoBit = data.get(position).getBitmap();
            // Order: cached bitmap first, else the default avatar when there is no URL, else an
            // async load that paints the view on completion.
            if (photoBit == null) {

                if (CommonUtils.isBlankOrNull(photoUrl)) {
                    holder.headImage.setImageResource(R.drawable.me_toux);
                } else {
                    imageLoader.loadImage(photoUrl, new HomeImageLoadListener(holder.headImage, position));
                }
            } else {
                holder.headImage.setImageBitmap(photoBit);
            }
            String name = student.getTitle();//孩子姓名
            if (CommonUtils.isBlankOrNull(name))
                name = "学生姓名";
            holder.childName.setText(name);

            String msgName = data.get(position).getDynamicTitle();//消息的标题
            String msgImgUrl = data.get(position).getDynamicIcon();//消息的图标
            if (CommonUtils.isBlankOrNull(msgName))
                msgName = "消息通知";
            holder.msgTitle.setText(msgName);
            // The message icon goes through the shared helper together with the notice icon as its
            // default resource.
            CommonUtils.displayImage(msgImgUrl, holder.msgImage, imageLoader, R.drawable.icon_home_title_tongzhi);
            // 发布时间
            String msgTime = DateUtils.formatDateTimeMinute(data.get(position).getDynamicTime());
            if (CommonUtils.isBlankOrNull(msgTime))
                msgTime = "";
            holder.msgTime.setText(msgTime);
            String msgContent = data.get(position).getDynamicContent();//消息内容
            if (CommonUtils.isBlankOrNull(msgContent))
                msgContent = "暂无通知消息";
            holder.msgContent.setText(msgContent);
            // 未读消息设置
            int msgNum = data.get(position).getDynamicCount();
            // Zero or negative counts hide the badge; any positive count is shown as the text
            // formatBadgeCount returns.
            if (msgNum <= 0) {
                holder.msgRedDot.setVisibility(View.GONE);
            } else {
                holder.msgRedDot.setVisibility(View.VISIBLE);
                String num = CommonUtils.formatBadgeCount(msgNum);
                holder.msgRedDot.setText(num);
            }
            holder.msgGroup.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, PushMsgActivity.class);
                    intent.putExtra("pagefrom", "personfragment");
                    // With CLEAR_TOP and SINGLE_TOP, an existing PushMsgActivity in the task is
                    // brought forward and receives this intent instead of a second copy being
                    // stacked.
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    context.startActivity(intent);
                }
            });
        } else {
            holder.itemGroup.setVisibility(View.VISIBLE);
            holder.titleGroup.setVisibility(View.GONE);
            // Same badge rule as the notice row: counts of zero or less hide partRedDot.
            int countNum = data.get(position).getDynamicCount();
            if (countNum <= 0) {
                holder.partRedDot.setVisibility(View.GONE);
            } else {
                holder.partRedDot.setVisibility(View.VISIBLE);
                String num = CommonUtils.formatBadgeCount(countNum);
                holder.partRedDot.setText(num);
            }
            int state = data.get(position).getDynamicType();
            String title = data.get(position).getDynamicTitle();//标题
            String iconUrl = data.get(position).getDynamicIcon();//标题图标
            // name and icon are the per-kind default title and title icon; a non-blank
            // getDynamicTitle() later replaces name.
            String name = "";
            String imgUrl = "";
            int icon = 0;
            // isCardState decides whether the title time is shown, with its text from
            // getDynamicTime().
            boolean isCardState = false;//是否显示时间
            // A reused row may come from a kind that hid these, so they are shown again first.
            holder.partTitleGroup.setVisibility(View.VISIBLE);
            holder.adImage.setVisibility(View.VISIBLE);

            // Each case sets the visibility of adImageGroup, panduGroup and partContent, since a
            // recycled row may carry any state left by a different kind.
            switch (state) {
                case 1:

                    // Kinds 1 and 2 show only the banner image: the title block, the text and the
                    // reading cover are hidden.
                    holder.partTitleGroup.setVisibility(View.GONE);
                    holder.adImageGroup.setVisibility(View.VISIBLE);
                    holder.panduGroup.setVisibility(View.GONE);
                    holder.partContent.setVisibility(View.GONE);

                    name = "作业动态";
                    icon = R.drawable.icon_home_title_zuoye;
                    imgUrl = data.get(position).getDynamicImage();
                    Bitmap imgBit = data.get(position).getBitmap();
                    // The kind's placeholder goes in before the cache-or-load decision so a
                    // recycled view does not keep another row's picture while the load runs.
                    holder.adImage.setImageResource(R.drawable.pic_home_work);
                    if (imgBit == null) {
                        if (CommonUtils.isBlankOrNull(imgUrl)) {
                            holder.adImage.setImageResource(R.drawable.pic_home_work);
                        } else {
                            imageLoader.loadImage(imgUrl, new HomeImageLoadListener(holder.adImage, position));
                        }
                    } else {
                        holder.adImage.setImageBitmap(imgBit);
                    }
                    isCardState = true;

                    break;
                case 2:

                    holder.partTitleGroup.setVisibility(View.GONE);
                    holder.adImageGroup.setVisibility(View.VISIBLE);
                    holder.panduGroup.setVisibility(View.GONE);
                    holder.partContent.setVisibility(View.GONE);

                    name = "智慧英语";
                    icon = R.drawable.icon_home_title_zizhu;
                    // Unlike kind 1, the cached bitmap is not read here: with a URL every bind
                    // starts a new load over the placeholder, and isCardState stays false so no
                    // time is shown.
                    imgUrl = data.get(position).getDynamicImage();
                    holder.adImage.setImageResource(R.drawable.pic_home_english);
                    if (CommonUtils.isBlankOrNull(imgUrl)) {
                        holder.adImage.setImageResource(R.drawable.pic_home_english);
                    } else {
                        imageLoader.loadImage(imgUrl, new HomeImageLoadListener(holder.adImage, position));
                    }

                    break;
                case 3:
                case 4:
                    // Kinds 3 and 4 show just the title line with its time and no body.
                    holder.adImageGroup.setVisibility(View.GONE);
                    holder.panduGroup.setVisibility(View.GONE);
                    holder.partContent.setVisibility(View.GONE);
                    isCardState = true;
                    break;

                case 5:

                    // Blog rows show only text. Blank content falls back to a fixed message.
                    holder.adImage.setVisibility(View.GONE);
                    holder.adImageGroup.setVisibility(View.GONE);
                    holder.partContent.setVisibility(View.VISIBLE);
                    holder.panduGroup.setVisibility(View.GONE);
                    String content = data.get(position).getDynamicContent();//博客内容
                    if (CommonUtils.isBlankOrNull(content))
                        content = "暂无博客信息";
                    holder.partContent.setText(content);
                    name = "博文动态";
                    icon = R.drawable.icon_home_title_bowen;
                    isCardState = true;

                    break;

                case 6:

                    // Kind 6 shows the text, the cover image and the book-name line under it, but
                    // not the banner.
                    holder.adImage.setVisibility(View.GONE);
                    holder.adImageGroup.setVisibility(View.GONE);
                    holder.partContent.setVisibility(View.VISIBLE);
                    holder.panduGroup.setVisibility(View.VISIBLE);

                    String bookName = data.get(position).getDynamicContent();//推荐内容
                    // With blank content the default cover is set here, then the image block below
                    // still applies, so a cached bitmap or a URL load can replace it.
                    if (CommonUtils.isBlankOrNull(bookName)) {
                        holder.partContent.setText("暂无图书推荐信息");

                        holder.panduImage.setImageResource(R.drawable.home_pindu_img_default);
                    } else {
                        holder.partContent.setText(bookName);
                    }
                    name = "品读悦享";
                    icon = R.drawable.icon_home_title_pindu;
                    imgUrl = data.get(position).getDynamicImage();
                    Bitmap imgPanduBit = data.get(position).getBitmap();
                    // Same cache, default, load order as the notice photo, applied to the cover.
                    if (imgPanduBit == null) {

                        if (CommonUtils.isBlankOrNull(imgUrl)) {
                            holder.panduImage.setImageResource(R.drawable.home_pindu_img_default);
                        } else {
                            imageLoader.loadImage(imgUrl, new HomeImageLoadListener(holder.panduImage, position));
                        }
                    } else {
                        holder.panduImage.setImageBitmap(imgPanduBit);
                    }
                    String author = data.get(position).getBookName();//书名
                    if (CommonUtils.isBlankOrNull(author)) {
                        author = "";
                    }
                    holder.panduName.setText(author);
                    isCardState = true;
                    break;

                default:
                    // Any other kind keeps only the title line, with the default label and
                    // homework icon set below and no time.
                    holder.partContent.setVisibility(View.GONE);
                    holder.adImage.setVisibility(View.GONE);
                    holder.adImageGroup.setVisibility(View.GONE);
                    holder.panduGroup.setVisibility(View.GONE);

                    name = "学生动态";
                    icon = R.drawable.icon_home_title_zuoye;
                    break;

            }
            // Example: a kind 5 row titled "X" shows "X"; with a blank title it shows that kind's
            // default name.
            if (!CommonUtils.isBlankOrNull(title)) {
                name = title;
            }
            holder.partTitle.setText(name);

            CommonUtils.displayImage(iconUrl, holder.partTitleImage, imageLoader, icon);
            // Kinds 1, 3, 4, 5 and 6 set isCardState; kind 2 and the default case leave it false,
            // which hides the time.
            if (isCardState) {
                holder.partTitleTime.setVisibility(View.VISIBLE);
                String createTime = DateUtils.formatDateTimeMinute(data.get(position).getDynamicTime());
                holder.partTitleTime.setText(createTime);
            } else {
                holder.partTitleTime.setVisibility(View.GONE);
            }

        }


        return convertView;
    }

    /**
     * Exposes the same list instance the adapter binds, so changes made through it show on the
     * next notifyDataSetChanged.
     */
    public ArrayList<ImageItemInfo> getData() {
        return data;
    }

}
