/*
 * Binds the views of the view_ticket_detail_item layout, twenty-three required children plus a
 * ConstraintLayout root, to typed public fields. Callers either use an inflate overload or call
 * bind on an existing view, and both paths end in bind. bind checks each required id in a fixed
 * order and throws on the first one not found. Otherwise it passes all views to the private
 * constructor. The fields are final and set once there, so a binding refers only to views of the
 * single tree it was built from.
 */
package com.jalneno.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.jalneno.R;
import com.vipulasri.ticketview.TicketView;

public final class ViewTicketDetailItemBinding implements ViewBinding {
  /**
   * Held privately and handed out only through getRoot, so a caller can attach this tree, for
   * example as a list item's view.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button buttonAccelerateAnalysis;

  @NonNull
  public final Button buttonBilletOrderDetails;

  @NonNull
  public final Button buttonInfo;

  @NonNull
  public final Button buttonRevealQrcode;

  @NonNull
  public final Button buttonRevealedQrcode;

  @NonNull
  public final Button buttonTransfer;

  @NonNull
  public final Button buttonTransferBack;

  @NonNull
  public final RelativeLayout buttonsContainer;

  @NonNull
  public final TextView eventDate;

  @NonNull
  public final TextView eventName;

  @NonNull
  public final TextView eventTime;

  @NonNull
  public final AppCompatImageView infoButton;

  @NonNull
  public final TextView orderNumber;

  @NonNull
  public final TextView pageCount;

  @NonNull
  public final ImageView qrcode;

  @NonNull
  public final ImageView receiverPhoto;

  @NonNull
  public final TextView status;

  @NonNull
  public final TextView statusDescription;

  @NonNull
  public final TextView ticketNumber;

  @NonNull
  public final TextView ticketPrice;

  @NonNull
  public final TextView ticketSeat;

  @NonNull
  public final TextView ticketType;

  /**
   * TicketView comes from the com.vipulasri.ticketview library; it is looked up like every other
   * child and must be present for bind to succeed.
   */
  @NonNull
  public final TicketView ticketView;

  /**
   * Private and called only from bind once all lookups have returned non-null views, which is what
   * makes every public field safe to read without a null check.
   */
  private ViewTicketDetailItemBinding(@NonNull ConstraintLayout rootView,
      @NonNull Button buttonAccelerateAnalysis, @NonNull Button buttonBilletOrderDetails,
      @NonNull Button buttonInfo, @NonNull Button buttonRevealQrcode,
      @NonNull Button buttonRevealedQrcode, @NonNull Button buttonTransfer,
      @NonNull Button buttonTransferBack, @NonNull RelativeLayout buttonsContainer,
      @NonNull TextView eventDate, @NonNull TextView eventName, @NonNull TextView eventTime,
      @NonNull AppCompatImageView infoButton, @NonNull TextView orderNumber,
      @NonNull TextView pageCount, @NonNull ImageView qrcode, @NonNull ImageView receiverPhoto,
      @NonNull TextView status, @NonNull TextView statusDescription,
      @NonNull TextView ticketNumber, @NonNull TextView ticketPrice, @NonNull TextView ticketSeat,
      @NonNull TextView ticketType, @NonNull TicketView ticketView) {
    this.rootView = rootView;
    this.buttonAccelerateAnalysis = buttonAccelerateAnalysis;
    this.buttonBilletOrderDetails = buttonBilletOrderDetails;
    this.buttonInfo = buttonInfo;
    this.buttonRevealQrcode = buttonRevealQrcode;
    this.buttonRevealedQrcode = buttonRevealedQrcode;
    this.buttonTransfer = buttonTransfer;
    this.buttonTransferBack = buttonTransferBack;
    this.buttonsContainer = buttonsContainer;
    this.eventDate = eventDate;
    this.eventName = eventName;
    this.eventTime = eventTime;
    this.infoButton = infoButton;
    this.orderNumber = orderNumber;
    this.pageCount = pageCount;
    this.qrcode = qrcode;
    this.receiverPhoto = receiverPhoto;
    this.status = status;
    this.statusDescription = statusDescription;
    this.ticketNumber = ticketNumber;
    this.ticketPrice = ticketPrice;
    this.ticketSeat = ticketSeat;
    this.ticketType = ticketType;
    this.ticketView = ticketView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewTicketDetailItemBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root carries no container layout params until it is added
    // somewhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewTicketDetailItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attach set to false lets inflate build layout params from parent without
    // adding the view. When attachToParent is true, parent must be non-null, because addView below
    // is called on it.
    View root = inflater.inflate(R.layout.view_ticket_detail_item, parent, false);
    if (attachToParent) {
      // addView keeps the layout params inflate derived from parent, so the attached root follows
      // that parent's sizing rules.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewTicketDetailItemBinding bind(@NonNull View rootView) {
    // Each lookup records its id first, so the error below names the view that was missing.
    int id;
    missingId: {
      // The lookups run in the same order the fields are declared, and that order decides which id
      // the error reports when several children are absent.
      id = R.id.button_accelerate_analysis;
      // findChildViewById searches the descendants of rootView, not the root itself, and returns
      // null when nothing matches. The check below turns that null into a break. A view that has
      // the id but is not a Button fails the assignment with ClassCastException instead.
      Button buttonAccelerateAnalysis = ViewBindings.findChildViewById(rootView, id);
      if (buttonAccelerateAnalysis == null) {
        break missingId;
      }

      id = R.id.button_billet_order_details;
      Button buttonBilletOrderDetails = ViewBindings.findChildViewById(rootView, id);
      if (buttonBilletOrderDetails == null) {
        break missingId;
      }

      id = R.id.button_info;
      Button buttonInfo = ViewBindings.findChildViewById(rootView, id);
      if (buttonInfo == null) {
        break missingId;
      }

      id = R.id.button_reveal_qrcode;
      Button buttonRevealQrcode = ViewBindings.findChildViewById(rootView, id);
      if (buttonRevealQrcode == null) {
        break missingId;
      }

      id = R.id.button_revealed_qrcode;
      Button buttonRevealedQrcode = ViewBindings.findChildViewById(rootView, id);
      if (buttonRevealedQrcode == null) {
        break missingId;
      }

      id = R.id.button_transfer;
      Button buttonTransfer = ViewBindings.findChildViewById(rootView, id);
      if (buttonTransfer == null) {
        break missingId;
      }

      id = R.id.button_transfer_back;
      Button buttonTransferBack = ViewBindings.findChildViewById(rootView, id);
      if (buttonTransferBack == null) {
        break missingId;
      }

      id = R.id.buttons_container;
      RelativeLayout buttonsContainer = ViewBindings.findChildViewById(rootView, id);
      if (buttonsContainer == null) {
        break missingId;
      }

      id = R.id.event_date;
      TextView eventDate = ViewBindings.findChildViewById(rootView, id);
      if (eventDate == null) {
        break missingId;
      }

      id = R.id.event_name;
      TextView eventName = ViewBindings.findChildViewById(rootView, id);
      if (eventName == null) {
        break missingId;
      }

      id = R.id.event_time;
      TextView eventTime = ViewBindings.findChildViewById(rootView, id);
      if (eventTime == null) {
        break missingId;
      }

      // Bound under its own id and separate from the Button found at button_info above; both must
      // be present.
      id = R.id.info_button;
      AppCompatImageView infoButton = ViewBindings.findChildViewById(rootView, id);
      if (infoButton == null) {
        break missingId;
      }

      id = R.id.order_number;
      TextView orderNumber = ViewBindings.findChildViewById(rootView, id);
      if (orderNumber == null) {
        break missingId;
      }

      id = R.id.page_count;
      TextView pageCount = ViewBindings.findChildViewById(rootView, id);
      if (pageCount == null) {
        break missingId;
      }

      id = R.id.qrcode;
      ImageView qrcode = ViewBindings.findChildViewById(rootView, id);
      if (qrcode == null) {
        break missingId;
      }

      id = R.id.receiver_photo;
      ImageView receiverPhoto = ViewBindings.findChildViewById(rootView, id);
      if (receiverPhoto == null) {
        break missingId;
      }

      id = R.id.status;
      TextView status = ViewBindings.findChildViewById(rootView, id);
      if (status == null) {
        break missingId;
      }

      id = R.id.status_description;
      TextView statusDescription = ViewBindings.findChildViewById(rootView, id);
      if (statusDescription == null) {
        break missingId;
      }

      id = R.id.ticket_number;
      TextView ticketNumber = ViewBindings.findChildViewById(rootView, id);
      if (ticketNumber == null) {
        break missingId;
      }

      id = R.id.ticket_price;
      TextView ticketPrice = ViewBindings.findChildViewById(rootView, id);
      if (ticketPrice == null) {
        break missingId;
      }

      id = R.id.ticket_seat;
      TextView ticketSeat = ViewBindings.findChildViewById(rootView, id);
      if (ticketSeat == null) {
        break missingId;
      }

      id = R.id.ticket_type;
      TextView ticketType = ViewBindings.findChildViewById(rootView, id);
      if (ticketType == null) {
        break missingId;
      }

      id = R.id.ticketView;
      TicketView ticketView = ViewBindings.findChildViewById(rootView, id);
      if (ticketView == null) {
        break missingId;
      }

      // The root is cast only here, after every lookup has passed. A root that is not a
      // ConstraintLayout therefore fails with ClassCastException rather than with the missing-view
      // error.
      return new ViewTicketDetailItemBinding((ConstraintLayout) rootView, buttonAccelerateAnalysis,
          buttonBilletOrderDetails, buttonInfo, buttonRevealQrcode, buttonRevealedQrcode,
          buttonTransfer, buttonTransferBack, buttonsContainer, eventDate, eventName, eventTime,
          infoButton, orderNumber, pageCount, qrcode, receiverPhoto, status, statusDescription,
          ticketNumber, ticketPrice, ticketSeat, ticketType, ticketView);
    }
    // Reached only through a break. getResourceName turns id into its package:id/name form. A tree
    // lacking button_transfer but holding every earlier child reports that name, and later
    // children such as qrcode are never checked in that case.
    String missingId = rootView.getResources().getResourceName(id);
    // Throwing here instead of returning null means a caller never receives a binding with an
    // unset field.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
