/*
 * Builds each row of the saved-card list in code, without a layout resource. Each row has a brand
 * logo on the left, the card's text in the middle and an arrow on the right, inside a
 * RelativeLayout wrapped by a clickable LinearLayout. Every row gets the activity's shared click
 * and long-click listeners and carries its CardData as a tag. CardChooseClickListener and
 * CardLongClickListener read that tag to find the card that was touched. Sizes and text size come
 * from fields on the activity.
 */
package com.galdevik.mc.boton;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.galdevik.mc.boton.entidades.CardData;
import com.galdevik.mc.boton.model.CardBrand;
import com.galdevik.mc.boton.model.ColorPalette;

/**
 * A raw ArrayAdapter over CardData. The instance fields hold the card and views of the row being
 * built, and each getView call overwrites them.
 */
final class CardListAdapter extends ArrayAdapter {
    private Mediospago01thirdparties activity;
    private CardData card;
    private ImageView brandLogo;
    private ImageView icon;
    private Context context;
    private Drawable image;

    public CardListAdapter(Mediospago01thirdparties activity, Context context, CardData[] elementos) {
        // Both ids are -1 because getView below builds every row itself and never relies on the
        // superclass inflating a resource.
        super(context, -1, -1, elementos);
        this.activity = activity;
        this.context = context;
    }

    /**
     * convertView is ignored, so a fresh view tree is built for every position on every call.
     */
    public final View getView(int position, View convertView, ViewGroup parent) {
        this.card = (CardData) getItem(position);
        boolean isNone = false;
        // A NONE row shows a single light-gray label. Other rows show the alias in gray and
        // the masked PAN two sizes smaller.
        if (this.card.getBrand() == CardBrand.NONE) {
            isNone = true;
        }
        LinearLayout ll_item_list = new LinearLayout(this.context);
        ll_item_list.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
        // The outer layout is the view that receives clicks, so it is what the listeners get as
        // their View argument.
        ll_item_list.setClickable(true);
        // Both shared listeners cast this row's tag to CardData, which is why the tag is set
        // before the row is returned.
        ll_item_list.setOnClickListener(this.activity.clickListener);
        ll_item_list.setOnLongClickListener(this.activity.longClickListener);
        RelativeLayout container = new RelativeLayout(this.context);
        container.setPadding(0, 0, 0, 0);
        container.setLayoutParams(Mediospago01thirdparties.fillParams());
        container.setFocusable(false);
        LinearLayout logo_container = Mediospago01thirdparties.createFillLayout(this.context);
        // The fixed id lets the data container use RIGHT_OF against this box.
        logo_container.setId(51515);
        logo_container.setGravity(Gravity.CENTER);
        logo_container.setFocusable(false);
        // The logo image is chosen by the brand's icon file name, including for the NONE brand.
        this.image = this.activity.loadImage(this.card.getBrand().getIconName());
        this.brandLogo = this.activity.createImageView(this.context, this.image);
        this.brandLogo.setLayoutParams(Mediospago01thirdparties.wrapWidthParams());
        this.brandLogo.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // The logo and the arrow also carry the card as their tag, matching the tag on the outer
        // row.
        this.brandLogo.setTag(this.card);
        logo_container.addView(this.brandLogo);
        LinearLayout data_container = Mediospago01thirdparties.createFillLayout(this.context);
        data_container.setGravity(Gravity.CENTER_VERTICAL);
        if (isNone) {
            View label = this.activity.createLabelRow(this.context, this.card.getValue(), this.activity.titleTextSize, 1, ColorPalette.LIGHTGRAY.parseColor());
            data_container.addView(label);
        } else {
            View label2 = this.activity.createLabelRow(this.context, this.card.getValue(), this.activity.titleTextSize, 1, Color.GRAY);
            data_container.addView(label2);
            // The masked PAN uses a text size two below the title size. For example, a
            // titleTextSize of 18 gives 16.
            View label3 = this.activity.createLabelRow(this.context, this.card.getMaskedPan(), this.activity.titleTextSize - 2, 1, ColorPalette.LIGHTGRAY.parseColor());
            data_container.addView(label3);
        }
        // The image field is reused here, so after this line it holds the arrow rather than the
        // logo.
        this.image = this.activity.loadImage("right.png");
        this.icon = this.activity.createImageView(this.context, this.image);
        this.icon.setLayoutParams(Mediospago01thirdparties.weightedParams());
        this.icon.setScaleType(ImageView.ScaleType.FIT_CENTER);
        this.icon.setTag(this.card);
        // The logo box is buttonHeight wide and brandRowHeight minus 10dp tall. It is pinned with
        // ALIGN_PARENT_LEFT.
        RelativeLayout.LayoutParams fp_LogoContainer = new RelativeLayout.LayoutParams(this.activity.buttonHeight, this.activity.brandRowHeight - this.activity.dp(10));
        fp_LogoContainer.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        fp_LogoContainer.setMargins(this.activity.dp(5), 0, 0, 0);
        logo_container.setLayoutParams(fp_LogoContainer);
        // The data box fills the parent's height and everything right of the logo, so it runs
        // under the arrow at the right edge.
        RelativeLayout.LayoutParams fp_DataContainer = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        fp_DataContainer.addRule(RelativeLayout.RIGHT_OF, logo_container.getId());
        // The 10 top margin here matches the arrow's top margin, so the text and the arrow start
        // at the same height.
        fp_DataContainer.setMargins(this.activity.dp(10), this.activity.dp(10), 0, 0);
        data_container.setLayoutParams(fp_DataContainer);
        RelativeLayout.LayoutParams fp_icon = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        // ALIGN_PARENT_RIGHT keeps the arrow at the row's right edge.
        fp_icon.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        fp_icon.setMargins(0, this.activity.dp(10), this.activity.dp(5), 0);
        this.icon.setLayoutParams(fp_icon);
        // Children are added logo, data, arrow. RelativeLayout draws later children on top, so the
        // arrow stays visible over the data box.
        container.addView(logo_container);
        container.addView(data_container);
        container.addView(this.icon);
        ll_item_list.addView(container);
        ll_item_list.setTag(this.card);
        return ll_item_list;
    }
}
