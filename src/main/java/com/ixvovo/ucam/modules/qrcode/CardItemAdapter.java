/*
 * Feeds the QR card list to a ListView from a List of CardItem loaded through QRCodeCardDao. Each
 * row shows the first line of the card's display text, or of its content when display is null.
 * Each row's delete icon opens a confirm dialog that removes the card from the list and from the
 * database. setCardItems swaps in a new list reference, and removeAllItem clears whichever list is
 * currently held. Every change calls notifyDataSetChanged so the ListView redraws.
 */
package com.ixvovo.ucam.modules.qrcode;

import android.app.Dialog;
import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvovo.ucam.R;

import java.util.List;

public class CardItemAdapter extends BaseAdapter {
	private static final String TAG = "CardItemAdapter";

	/**
	 * Caches a row's two views in the view's tag, so recycled rows skip findViewById.
	 */
	static class ViewHoler {
		TextView qrcode_card_display;
		ImageView qrcode_del_iv;
	}
	
	private Context mContext;
	private List<CardItem> mCards;
	private QRCodeCardDao mCardDao;

	public CardItemAdapter(Context context, QRCodeCardDao dao) {
		mContext = context;
		// The initial list is loaded once, at construction.
		mCards = dao.findAll();
		mCardDao = dao;
	}

	public void addCardItem(CardItem data) {
		mCards.add(data);
		// 当改变mCards值时，通知ListView更新内容
		notifyDataSetChanged();
	}

	public void removeCardItem(CardItem data) {
		mCards.remove(data);
		notifyDataSetChanged();
	}

	public void removeAllItem() {
		mCards.clear();
		notifyDataSetChanged();
	}

	public void setCardItems(List<CardItem> datas) {
		mCards = datas;
		notifyDataSetChanged();
	}

	/**
	 * Returns the first line of display, or of content when display is null. For example, display
	 * "Bob\nCo" gives "Bob", and a newline at index 0 keeps the whole string.
	 */
	public String getSubDisplay(int position) {
		CardItem cardItem = mCards.get(position);
		String subDispaly;
		String dispaly = cardItem.getDisplay();
		String content1 = cardItem.getContent();
		if (dispaly != null) {
			int length = dispaly.indexOf("\n");
			if (length > 0) {
				subDispaly = dispaly.substring(0, length);
			} else {
				subDispaly = dispaly;
			}
		} else {
			int length = content1.indexOf("\n");
			if (length > 0) {
				subDispaly = content1.substring(0, length);
			} else {
				subDispaly = content1;
			}
		}
		return subDispaly;
	}

	@Override
	public int getCount() {
		return mCards.size();
	}

	@Override
	public CardItem getItem(int position) {
		return mCards.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the position, not the database id.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ViewHoler holer;
		View view;
		// A row is inflated only when no recycled view is offered.
		if (convertView == null) {
			view = View.inflate(mContext, R.layout.qrcode_card_item, null);
			holer = new ViewHoler();
			holer.qrcode_card_display = (TextView) view.findViewById(R.id.qrcode_card_display);
			holer.qrcode_del_iv = (ImageView) view.findViewById(R.id.qrcode_card_del);
			view.setTag(holer);
		} else {
			view = convertView;
			holer = (ViewHoler) view.getTag();
		}

		final CardItem card = mCards.get(position);
		
		String dispaly = card.getDisplay();
		Log.d(TAG, "dispaly..."+"="+dispaly);
		if (dispaly == null) {
			String text = card.getContent();
			subStringName(holer, text);
		} else {
			subStringName(holer, dispaly);
		}

		// The listener is set again on every bind, so on a recycled row it refers to this
		// position's card.
		holer.qrcode_del_iv
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						final Dialog dialog = new Dialog(mContext, R.style.TextEditDialog);
						dialog.setContentView(R.layout.dialog_normal_alter);
						dialog.setCanceledOnTouchOutside(false);
						
                        Button btnOk = (Button) dialog.findViewById(R.id.dialog_text_alert_confirmbutton);
                        Button btnCancel = (Button) dialog.findViewById(R.id.dialog_text_alert_cancelbutton);
                        btnOk.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The card is removed from the list first, which redraws the list,
                                // and then deleted from the database by its id.
                                removeCardItem(card);
                                mCardDao.delete(card.getId());
                                dialog.dismiss();
                            }
                        });
                        btnCancel.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                            }
                        });
                        TextView titleText = (TextView)dialog.findViewById(R.id.edittext_dialog_titletext);
                        titleText.setText(mContext.getString(R.string.qrcode_text_delete_image_title));
                        TextView bodyText = (TextView) dialog.findViewById(R.id.dialog_text_alert_context);
                        bodyText.setText(mContext.getString(R.string.qrcode_text_delete_single_message));
                        dialog.show();
					}
				});
		return view;
	}

	/**
	 * Shows only the text before the first newline, and the whole text when the newline is at
	 * index 0 or absent.
	 */
	private void subStringName(ViewHoler holer, String dispaly) {
		int length = dispaly.indexOf("\n");
		if (length > 0) {
			holer.qrcode_card_display.setText(dispaly.substring(0, length));
		} else {
			holer.qrcode_card_display.setText(dispaly);
		}
	}
}
