/*
 * Binds the views of the view_selected_tickets_list_item layout to typed public fields, so callers
 * can set ticket text without looking views up again. Both inflate overloads end in bind. bind
 * looks up each required child by id, throws at the first one not found, and otherwise builds the
 * binding through the private constructor. The root must be a ConstraintLayout; it is kept
 * privately, returned by getRoot, and also exposed as linearLayout.
 */
package com.jalneno.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.jalneno.R;

public final class ViewSelectedTicketsListItemBinding implements ViewBinding {
  /**
   * Held privately; callers reach the root through getRoot, which returns this same object.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView eventDate;

  /**
   * Not a separate child: bind stores the root view itself here, so linearLayout and getRoot
   * return the same ConstraintLayout.
   */
  @NonNull
  public final ConstraintLayout linearLayout;

  @NonNull
  public final TextView ticketLot;

  @NonNull
  public final TextView ticketName;

  @NonNull
  public final TextView ticketQuantity;

  @NonNull
  public final RelativeLayout ticketQuantityContainer;

  @NonNull
  public final TextView ticketUnit;

  @NonNull
  public final TextView ticketValue;

  /**
   * Private and called only from bind after every lookup has succeeded, so no field of an instance
   * is null.
   */
  private ViewSelectedTicketsListItemBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView eventDate, @NonNull ConstraintLayout linearLayout,
      @NonNull TextView ticketLot, @NonNull TextView ticketName, @NonNull TextView ticketQuantity,
      @NonNull RelativeLayout ticketQuantityContainer, @NonNull TextView ticketUnit,
      @NonNull TextView ticketValue) {
    this.rootView = rootView;
    this.eventDate = eventDate;
    this.linearLayout = linearLayout;
    this.ticketLot = ticketLot;
    this.ticketName = ticketName;
    this.ticketQuantity = ticketQuantity;
    this.ticketQuantityContainer = ticketQuantityContainer;
    this.ticketUnit = ticketUnit;
    this.ticketValue = ticketValue;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewSelectedTicketsListItemBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root gets no layout params from a container until something
    // adds it to one.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewSelectedTicketsListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so the root's layout params are built from it, and attaching is
    // done separately below. When attachToParent is true, parent must be non-null or addView
    // throws.
    View root = inflater.inflate(R.layout.view_selected_tickets_list_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewSelectedTicketsListItemBinding bind(@NonNull View rootView) {
    // Each lookup records its id first, so the error below names the view that was missing.
    int id;
    missingId: {
      id = R.id.event_date;
      TextView eventDate = ViewBindings.findChildViewById(rootView, id);
      if (eventDate == null) {
        break missingId;
      }

      // No lookup is needed here; the cast throws ClassCastException if the root is not a
      // ConstraintLayout, before the remaining ids are checked.
      ConstraintLayout linearLayout = (ConstraintLayout) rootView;

      id = R.id.ticket_lot;
      TextView ticketLot = ViewBindings.findChildViewById(rootView, id);
      if (ticketLot == null) {
        break missingId;
      }

      id = R.id.ticket_name;
      TextView ticketName = ViewBindings.findChildViewById(rootView, id);
      if (ticketName == null) {
        break missingId;
      }

      id = R.id.ticket_quantity;
      TextView ticketQuantity = ViewBindings.findChildViewById(rootView, id);
      if (ticketQuantity == null) {
        break missingId;
      }

      id = R.id.ticket_quantity_container;
      RelativeLayout ticketQuantityContainer = ViewBindings.findChildViewById(rootView, id);
      if (ticketQuantityContainer == null) {
        break missingId;
      }

      id = R.id.ticket_unit;
      TextView ticketUnit = ViewBindings.findChildViewById(rootView, id);
      if (ticketUnit == null) {
        break missingId;
      }

      id = R.id.ticket_value;
      TextView ticketValue = ViewBindings.findChildViewById(rootView, id);
      if (ticketValue == null) {
        break missingId;
      }

      return new ViewSelectedTicketsListItemBinding((ConstraintLayout) rootView, eventDate,
          linearLayout, ticketLot, ticketName, ticketQuantity, ticketQuantityContainer,
          ticketUnit, ticketValue);
    }
    // Reached only through a break, when id holds the first missing id in lookup order. If
    // ticket_lot and ticket_value were both absent, the message names ticket_lot, in the
    // resource's package:id/name form.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
