/*
 * Binds the views of the order-review layout to typed fields, so callers reach each view without
 * looking it up themselves. A caller either inflates the layout through one of the two inflate
 * methods or passes an already inflated view tree to bind. Both routes end in bind, which looks up
 * every required child by ID and then calls the private constructor. If a required view is absent,
 * bind throws instead of returning a partly filled object, so every field of a returned instance
 * is non-null. The root of the tree must be a NestedScrollView.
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
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.jalneno.R;

public final class FragmentOrderReviewBinding implements ViewBinding {
  /**
   * Root of the inflated tree, returned by getRoot; it is held privately while the child views are
   * public fields.
   */
  @NonNull
  private final NestedScrollView rootView;

  /**
   * Holds the binding of the nested progress bar layout, not a plain view; bind creates it from
   * the view found under R.id.circular_progress_bar.
   */
  @NonNull
  public final ViewCircularProgressBarBinding circularProgressBar;

  @NonNull
  public final TextView discountValue;

  @NonNull
  public final TextView eventDate;

  @NonNull
  public final TextView eventName;

  @NonNull
  public final TextView eventTime;

  @NonNull
  public final Button floatingButton;

  /**
   * A Guideline only helps position children inside a ConstraintLayout, but it is bound like the
   * other views, so its ID must also be present in the layout.
   */
  @NonNull
  public final Guideline guidelineTop;

  @NonNull
  public final TextView insertCoupon;

  @NonNull
  public final ImageView minimumTaxTooltip;

  @NonNull
  public final ConstraintLayout ordersDetailsContainer;

  @NonNull
  public final TextView pageTitle;

  @NonNull
  public final RelativeLayout pageTitleContainer;

  @NonNull
  public final RecyclerView recyclerSelectedTickets;

  @NonNull
  public final TextView selectedTicketsTitle;

  @NonNull
  public final TextView taxesValue;

  @NonNull
  public final TextView ticketsValue;

  @NonNull
  public final TextView totalValue;

  @NonNull
  public final ConstraintLayout valuesContainer;

  /**
   * Private, so instances come only from bind after every lookup has succeeded; it just stores the
   * references it is given.
   */
  private FragmentOrderReviewBinding(@NonNull NestedScrollView rootView,
      @NonNull ViewCircularProgressBarBinding circularProgressBar,
      @NonNull TextView discountValue, @NonNull TextView eventDate, @NonNull TextView eventName,
      @NonNull TextView eventTime, @NonNull Button floatingButton,
      @NonNull Guideline guidelineTop, @NonNull TextView insertCoupon,
      @NonNull ImageView minimumTaxTooltip, @NonNull ConstraintLayout ordersDetailsContainer,
      @NonNull TextView pageTitle, @NonNull RelativeLayout pageTitleContainer,
      @NonNull RecyclerView recyclerSelectedTickets, @NonNull TextView selectedTicketsTitle,
      @NonNull TextView taxesValue, @NonNull TextView ticketsValue, @NonNull TextView totalValue,
      @NonNull ConstraintLayout valuesContainer) {
    this.rootView = rootView;
    this.circularProgressBar = circularProgressBar;
    this.discountValue = discountValue;
    this.eventDate = eventDate;
    this.eventName = eventName;
    this.eventTime = eventTime;
    this.floatingButton = floatingButton;
    this.guidelineTop = guidelineTop;
    this.insertCoupon = insertCoupon;
    this.minimumTaxTooltip = minimumTaxTooltip;
    this.ordersDetailsContainer = ordersDetailsContainer;
    this.pageTitle = pageTitle;
    this.pageTitleContainer = pageTitleContainer;
    this.recyclerSelectedTickets = recyclerSelectedTickets;
    this.selectedTicketsTitle = selectedTicketsTitle;
    this.taxesValue = taxesValue;
    this.ticketsValue = ticketsValue;
    this.totalValue = totalValue;
    this.valuesContainer = valuesContainer;
  }

  /**
   * Returns the same view that bind received, so a caller that inflated with attachToParent true
   * gets the added child, not the parent.
   */
  @Override
  @NonNull
  public NestedScrollView getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent, so the new tree is not attached to any container and gets no layout
   * parameters from one.
   */
  @NonNull
  public static FragmentOrderReviewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentOrderReviewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // False is passed here whatever attachToParent says, so the inflater returns the layout's own
    // root rather than the parent. That keeps root pointing at the NestedScrollView that bind
    // casts. When parent is non-null, the inflater still uses it to build layout parameters for
    // root.
    View root = inflater.inflate(R.layout.fragment_order_review, parent, false);
    // Attaching is done by hand, so a caller passing attachToParent true must also pass a non-null
    // parent.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Accepts any view tree whose root is a NestedScrollView holding the required IDs, whether it
   * was inflated here or elsewhere. Views are checked in the order the fields are declared, and
   * the first one not found decides the reported ID.
   */
  @NonNull
  public static FragmentOrderReviewBinding bind(@NonNull View rootView) {
    // Each lookup records its ID first so that a missing view can be reported by name.
    int id;
    // A failed lookup breaks out of this labeled block, skipping the return and landing on the
    // exception code below, with id still holding the ID that was just searched for.
    missingId: {
      id = R.id.circular_progress_bar;
      // ViewBindings.findChildViewById searches the descendants of rootView for the ID and returns
      // null when none matches; the view type comes from the variable it is assigned to.
      View circularProgressBar = ViewBindings.findChildViewById(rootView, id);
      if (circularProgressBar == null) {
        break missingId;
      }
      // The field keeps this nested binding; the raw view found above is used only to create it.
      ViewCircularProgressBarBinding binding_circularProgressBar = ViewCircularProgressBarBinding.bind(circularProgressBar);

      id = R.id.discount_value;
      TextView discountValue = ViewBindings.findChildViewById(rootView, id);
      if (discountValue == null) {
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

      id = R.id.floating_button;
      Button floatingButton = ViewBindings.findChildViewById(rootView, id);
      if (floatingButton == null) {
        break missingId;
      }

      id = R.id.guideline_top;
      Guideline guidelineTop = ViewBindings.findChildViewById(rootView, id);
      if (guidelineTop == null) {
        break missingId;
      }

      id = R.id.insert_coupon;
      TextView insertCoupon = ViewBindings.findChildViewById(rootView, id);
      if (insertCoupon == null) {
        break missingId;
      }

      id = R.id.minimum_tax_tooltip;
      ImageView minimumTaxTooltip = ViewBindings.findChildViewById(rootView, id);
      if (minimumTaxTooltip == null) {
        break missingId;
      }

      // This ID and R.id.pageTitleContainer use camelCase resource names, unlike the others, so an
      // error message for either shows that exact spelling.
      id = R.id.ordersDetailsContainer;
      ConstraintLayout ordersDetailsContainer = ViewBindings.findChildViewById(rootView, id);
      if (ordersDetailsContainer == null) {
        break missingId;
      }

      id = R.id.page_title;
      TextView pageTitle = ViewBindings.findChildViewById(rootView, id);
      if (pageTitle == null) {
        break missingId;
      }

      id = R.id.pageTitleContainer;
      RelativeLayout pageTitleContainer = ViewBindings.findChildViewById(rootView, id);
      if (pageTitleContainer == null) {
        break missingId;
      }

      id = R.id.recycler_selected_tickets;
      RecyclerView recyclerSelectedTickets = ViewBindings.findChildViewById(rootView, id);
      if (recyclerSelectedTickets == null) {
        break missingId;
      }

      id = R.id.selected_tickets_title;
      TextView selectedTicketsTitle = ViewBindings.findChildViewById(rootView, id);
      if (selectedTicketsTitle == null) {
        break missingId;
      }

      id = R.id.taxes_value;
      TextView taxesValue = ViewBindings.findChildViewById(rootView, id);
      if (taxesValue == null) {
        break missingId;
      }

      id = R.id.tickets_value;
      TextView ticketsValue = ViewBindings.findChildViewById(rootView, id);
      if (ticketsValue == null) {
        break missingId;
      }

      id = R.id.total_value;
      TextView totalValue = ViewBindings.findChildViewById(rootView, id);
      if (totalValue == null) {
        break missingId;
      }

      id = R.id.values_container;
      ConstraintLayout valuesContainer = ViewBindings.findChildViewById(rootView, id);
      if (valuesContainer == null) {
        break missingId;
      }

      // Reached only when all lookups have succeeded. The cast throws ClassCastException if the
      // root is another kind of view, and that happens only after every child has been found.
      return new FragmentOrderReviewBinding((NestedScrollView) rootView, binding_circularProgressBar,
          discountValue, eventDate, eventName, eventTime, floatingButton, guidelineTop, insertCoupon,
          minimumTaxTooltip, ordersDetailsContainer, pageTitle, pageTitleContainer,
          recyclerSelectedTickets, selectedTicketsTitle, taxesValue, ticketsValue, totalValue,
          valuesContainer);
    }
    // This turns the numeric ID into a readable "package:type/entry" name, for example
    // "com.jalneno:id/discount_value".
    String missingId = rootView.getResources().getResourceName(id);
    // For example, if total_value is missing but every earlier view is found, the message names
    // total_value, and values_container is never checked.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
