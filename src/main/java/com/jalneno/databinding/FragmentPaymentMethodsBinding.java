/*
 * Connects the payment-method screen's inflated view tree to code by looking up each required
 * child view once and keeping direct references to it. The static inflate methods build the tree
 * from the fragment_payment_methods layout and pass its root to bind. bind queries the views one
 * by one in a fixed order and stops at the first one it cannot find. When every lookup succeeds,
 * bind hands all references to the private constructor, which stores them in final fields;
 * otherwise it throws a NullPointerException naming the absent id. Callers then read the public
 * fields and getRoot instead of calling findViewById themselves.
 */
package com.jalneno.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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

/**
 * Holds one reference per child view plus the scrolling root. An instance can be made only through
 * bind or the inflate methods, because the constructor is private. Every field is final and set
 * exactly once, so the references stay fixed to the tree they were found in; a new tree needs a
 * new binding rather than an update to this one.
 */
public final class FragmentPaymentMethodsBinding implements ViewBinding {
  /**
   * Root of the bound tree, kept private and returned by getRoot. bind casts the view it is given
   * to NestedScrollView, so the layout's outermost element has to be of that type.
   */
  @NonNull
  private final NestedScrollView rootView;

  /**
   * The ame row is made of four views: an outer method container, a title container, an icon
   * container and the icon itself. Several rows below use a similar grouping, adding text or
   * divider views where they are declared.
   */
  @NonNull
  public final ImageView ameIcon;

  @NonNull
  public final RelativeLayout ameIconContainer;

  @NonNull
  public final RelativeLayout ameMethodContainer;

  @NonNull
  public final RelativeLayout ameMethodTitleContainer;

  @NonNull
  public final ImageView billetIcon;

  @NonNull
  public final RelativeLayout billetIconContainer;

  @NonNull
  public final RelativeLayout billetMethodContainer;

  /**
   * Dividers are typed as plain View, so only View methods such as setVisibility are available on
   * them without a cast; the same holds for the pix, wallet and wallet-plus-pix dividers.
   */
  @NonNull
  public final View billetMethodDivider;

  @NonNull
  public final TextView billetMethodInstallment;

  @NonNull
  public final RelativeLayout billetMethodTitleContainer;

  @NonNull
  public final ImageView cardIcon;

  @NonNull
  public final RelativeLayout cardIconContainer;

  /**
   * Holds the nested binding of the included progress-bar layout rather than a view, so its inner
   * views are reached through this object. bind builds it by wrapping the view found under
   * circular_progress_bar.
   */
  @NonNull
  public final ViewCircularProgressBarBinding circularProgressBar;

  @NonNull
  public final TextView creditCardTitle;

  @NonNull
  public final ImageView freeIcon;

  @NonNull
  public final RelativeLayout freeIconContainer;

  @NonNull
  public final RelativeLayout freeMethodContainer;

  @NonNull
  public final RelativeLayout freeMethodTitleContainer;

  /**
   * A ConstraintLayout helper used for positioning. It is bound like every other view here, so it
   * must be present in the layout or bind fails.
   */
  @NonNull
  public final Guideline guidelineTop;

  @NonNull
  public final TextView myCardsTitle;

  @NonNull
  public final RelativeLayout newCardTitleContainer;

  @NonNull
  public final RelativeLayout newCreditCardContainer;

  @NonNull
  public final TextView otherMethodsTitle;

  @NonNull
  public final TextView pageTitle;

  @NonNull
  public final RelativeLayout pageTitleContainer;

  /**
   * Found under the camelCase id paymentMethodsContainer, unlike most ids here, which use
   * underscores. The field and the id only line up because the layout id is already written this
   * way.
   */
  @NonNull
  public final ConstraintLayout paymentMethodsContainer;

  @NonNull
  public final ImageView pixIcon;

  @NonNull
  public final RelativeLayout pixIconContainer;

  @NonNull
  public final RelativeLayout pixMethodContainer;

  @NonNull
  public final View pixMethodDivider;

  @NonNull
  public final TextView pixMethodInstallment;

  @NonNull
  public final RelativeLayout pixMethodTitleContainer;

  @NonNull
  public final TextView pixTitle;

  /**
   * Only the reference is held. Nothing in this binding sets an adapter or layout manager on the
   * list, so the code that uses the binding has to do that.
   */
  @NonNull
  public final RecyclerView registeredCardsRecycler;

  @NonNull
  public final ImageView tapCardIcon;

  @NonNull
  public final RelativeLayout tapCardIconContainer;

  @NonNull
  public final RelativeLayout tapCardTitleContainer;

  @NonNull
  public final RelativeLayout tapDebitCardContainer;

  /**
   * The wallet and wallet-plus-pix rows each carry a description and a value text view besides
   * their icon and containers. This binding only exposes them and sets no text itself.
   */
  @NonNull
  public final TextView walletBalanceDescription;

  @NonNull
  public final TextView walletBalanceValue;

  @NonNull
  public final ImageView walletIcon;

  @NonNull
  public final RelativeLayout walletIconContainer;

  @NonNull
  public final TextView walletMethodAfterBalance;

  @NonNull
  public final RelativeLayout walletMethodContainer;

  @NonNull
  public final View walletMethodDivider;

  @NonNull
  public final RelativeLayout walletMethodTitleContainer;

  @NonNull
  public final TextView walletPlusPixBalanceDescription;

  @NonNull
  public final TextView walletPlusPixBalanceValue;

  @NonNull
  public final ImageView walletPlusPixIcon;

  @NonNull
  public final RelativeLayout walletPlusPixIconContainer;

  @NonNull
  public final RelativeLayout walletPlusPixMethodContainer;

  @NonNull
  public final View walletPlusPixMethodDivider;

  @NonNull
  public final TextView walletPlusPixMethodPixValue;

  @NonNull
  public final RelativeLayout walletPlusPixMethodTitleContainer;

  @NonNull
  public final TextView walletPlusPixTitle;

  @NonNull
  public final TextView walletTitle;

  /**
   * Takes each view already found by bind, in the same order as the fields are declared. The list
   * is positional: adding or removing a view means changing the fields, this signature and the
   * call in bind together. If the three orders drift apart, a swap between same-typed neighbours
   * such as two RelativeLayouts still compiles and silently puts the wrong view in a field.
   */
  private FragmentPaymentMethodsBinding(@NonNull NestedScrollView rootView, @NonNull ImageView ameIcon,
      @NonNull RelativeLayout ameIconContainer, @NonNull RelativeLayout ameMethodContainer,
      @NonNull RelativeLayout ameMethodTitleContainer, @NonNull ImageView billetIcon,
      @NonNull RelativeLayout billetIconContainer, @NonNull RelativeLayout billetMethodContainer,
      @NonNull View billetMethodDivider, @NonNull TextView billetMethodInstallment,
      @NonNull RelativeLayout billetMethodTitleContainer, @NonNull ImageView cardIcon,
      @NonNull RelativeLayout cardIconContainer,
      @NonNull ViewCircularProgressBarBinding circularProgressBar,
      @NonNull TextView creditCardTitle, @NonNull ImageView freeIcon,
      @NonNull RelativeLayout freeIconContainer, @NonNull RelativeLayout freeMethodContainer,
      @NonNull RelativeLayout freeMethodTitleContainer, @NonNull Guideline guidelineTop,
      @NonNull TextView myCardsTitle, @NonNull RelativeLayout newCardTitleContainer,
      @NonNull RelativeLayout newCreditCardContainer, @NonNull TextView otherMethodsTitle,
      @NonNull TextView pageTitle, @NonNull RelativeLayout pageTitleContainer,
      @NonNull ConstraintLayout paymentMethodsContainer, @NonNull ImageView pixIcon,
      @NonNull RelativeLayout pixIconContainer, @NonNull RelativeLayout pixMethodContainer,
      @NonNull View pixMethodDivider, @NonNull TextView pixMethodInstallment,
      @NonNull RelativeLayout pixMethodTitleContainer, @NonNull TextView pixTitle,
      @NonNull RecyclerView registeredCardsRecycler, @NonNull ImageView tapCardIcon,
      @NonNull RelativeLayout tapCardIconContainer, @NonNull RelativeLayout tapCardTitleContainer,
      @NonNull RelativeLayout tapDebitCardContainer, @NonNull TextView walletBalanceDescription,
      @NonNull TextView walletBalanceValue, @NonNull ImageView walletIcon,
      @NonNull RelativeLayout walletIconContainer, @NonNull TextView walletMethodAfterBalance,
      @NonNull RelativeLayout walletMethodContainer, @NonNull View walletMethodDivider,
      @NonNull RelativeLayout walletMethodTitleContainer,
      @NonNull TextView walletPlusPixBalanceDescription,
      @NonNull TextView walletPlusPixBalanceValue, @NonNull ImageView walletPlusPixIcon,
      @NonNull RelativeLayout walletPlusPixIconContainer,
      @NonNull RelativeLayout walletPlusPixMethodContainer,
      @NonNull View walletPlusPixMethodDivider, @NonNull TextView walletPlusPixMethodPixValue,
      @NonNull RelativeLayout walletPlusPixMethodTitleContainer,
      @NonNull TextView walletPlusPixTitle, @NonNull TextView walletTitle) {
    // Plain assignments with no checks. The non-null guarantee comes from bind, which rejects any
    // failed lookup before it calls the constructor.
    this.rootView = rootView;
    this.ameIcon = ameIcon;
    this.ameIconContainer = ameIconContainer;
    this.ameMethodContainer = ameMethodContainer;
    this.ameMethodTitleContainer = ameMethodTitleContainer;
    this.billetIcon = billetIcon;
    this.billetIconContainer = billetIconContainer;
    this.billetMethodContainer = billetMethodContainer;
    this.billetMethodDivider = billetMethodDivider;
    this.billetMethodInstallment = billetMethodInstallment;
    this.billetMethodTitleContainer = billetMethodTitleContainer;
    this.cardIcon = cardIcon;
    this.cardIconContainer = cardIconContainer;
    // Stores the nested binding that bind produced, not the raw view that was found.
    this.circularProgressBar = circularProgressBar;
    this.creditCardTitle = creditCardTitle;
    this.freeIcon = freeIcon;
    this.freeIconContainer = freeIconContainer;
    this.freeMethodContainer = freeMethodContainer;
    this.freeMethodTitleContainer = freeMethodTitleContainer;
    this.guidelineTop = guidelineTop;
    this.myCardsTitle = myCardsTitle;
    this.newCardTitleContainer = newCardTitleContainer;
    this.newCreditCardContainer = newCreditCardContainer;
    this.otherMethodsTitle = otherMethodsTitle;
    this.pageTitle = pageTitle;
    this.pageTitleContainer = pageTitleContainer;
    this.paymentMethodsContainer = paymentMethodsContainer;
    this.pixIcon = pixIcon;
    this.pixIconContainer = pixIconContainer;
    this.pixMethodContainer = pixMethodContainer;
    this.pixMethodDivider = pixMethodDivider;
    this.pixMethodInstallment = pixMethodInstallment;
    this.pixMethodTitleContainer = pixMethodTitleContainer;
    this.pixTitle = pixTitle;
    this.registeredCardsRecycler = registeredCardsRecycler;
    this.tapCardIcon = tapCardIcon;
    this.tapCardIconContainer = tapCardIconContainer;
    this.tapCardTitleContainer = tapCardTitleContainer;
    this.tapDebitCardContainer = tapDebitCardContainer;
    this.walletBalanceDescription = walletBalanceDescription;
    this.walletBalanceValue = walletBalanceValue;
    this.walletIcon = walletIcon;
    this.walletIconContainer = walletIconContainer;
    this.walletMethodAfterBalance = walletMethodAfterBalance;
    this.walletMethodContainer = walletMethodContainer;
    this.walletMethodDivider = walletMethodDivider;
    this.walletMethodTitleContainer = walletMethodTitleContainer;
    this.walletPlusPixBalanceDescription = walletPlusPixBalanceDescription;
    this.walletPlusPixBalanceValue = walletPlusPixBalanceValue;
    this.walletPlusPixIcon = walletPlusPixIcon;
    this.walletPlusPixIconContainer = walletPlusPixIconContainer;
    this.walletPlusPixMethodContainer = walletPlusPixMethodContainer;
    this.walletPlusPixMethodDivider = walletPlusPixMethodDivider;
    this.walletPlusPixMethodPixValue = walletPlusPixMethodPixValue;
    this.walletPlusPixMethodTitleContainer = walletPlusPixMethodTitleContainer;
    this.walletPlusPixTitle = walletPlusPixTitle;
    this.walletTitle = walletTitle;
  }

  /**
   * Narrows the ViewBinding return type from View to NestedScrollView, so callers get the scroll
   * container without casting.
   */
  @Override
  @NonNull
  public NestedScrollView getRoot() {
    return rootView;
  }

  /**
   * Shortcut for inflating with no parent and no attachment. With a null parent, LayoutInflater
   * does not apply the root element's layout_ attributes, so the caller must supply layout
   * parameters when adding the root to a container.
   */
  @NonNull
  public static FragmentPaymentMethodsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Inflates the layout, optionally attaches it, and binds it. When attachToParent is true, parent
   * must be non-null, because the root is added with parent.addView and a null parent throws a
   * NullPointerException there.
   */
  @NonNull
  public static FragmentPaymentMethodsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is always told not to attach, but it still receives parent so that the root's
    // layout parameters are generated from it. Attaching separately keeps the returned view as the
    // layout root, which bind needs; inflating with attachment would return the parent instead.
    View root = inflater.inflate(R.layout.fragment_payment_methods, parent, false);
    if (attachToParent) {
      // Adds the root as the last child of parent, using the layout parameters created during
      // inflation.
      parent.addView(root);
    }
    // Binding happens after any attachment. If bind throws, the root has already been added to
    // parent, and the exception still propagates to the caller.
    return bind(root);
  }

  /**
   * Finds every required view below rootView and returns a binding holding them, or throws if any
   * is absent. rootView must be the root of this layout, a NestedScrollView, or the final cast
   * throws ClassCastException. A different tree whose ids happen to match would be bound without
   * complaint.
   */
  @NonNull
  public static FragmentPaymentMethodsBinding bind(@NonNull View rootView) {
    // Each lookup records its id first so that a missing view can be reported by name.
    int id;
    // The labelled block replaces a chain of nested conditionals. Any failed lookup leaves the
    // block with break, skips the return at its end and falls through to the error report; success
    // returns from inside the block.
    missingId: {
      // Lookups run in this fixed order and stop at the first failure. If both ame_icon and
      // wallet_title were absent, only ame_icon would be reported; after restoring it, a second
      // bind would then report wallet_title.
      id = R.id.ame_icon;
      // findChildViewById searches the views beneath rootView, not rootView itself, and is
      // generic, so the result is cast to the declared local type on assignment. A view with this
      // id but of another class raises ClassCastException here instead of the missing-view error.
      ImageView ameIcon = ViewBindings.findChildViewById(rootView, id);
      if (ameIcon == null) {
        break missingId;
      }

      id = R.id.ame_icon_container;
      RelativeLayout ameIconContainer = ViewBindings.findChildViewById(rootView, id);
      if (ameIconContainer == null) {
        break missingId;
      }

      id = R.id.ame_method_container;
      RelativeLayout ameMethodContainer = ViewBindings.findChildViewById(rootView, id);
      if (ameMethodContainer == null) {
        break missingId;
      }

      id = R.id.ame_method_title_container;
      RelativeLayout ameMethodTitleContainer = ViewBindings.findChildViewById(rootView, id);
      if (ameMethodTitleContainer == null) {
        break missingId;
      }

      id = R.id.billet_icon;
      ImageView billetIcon = ViewBindings.findChildViewById(rootView, id);
      if (billetIcon == null) {
        break missingId;
      }

      id = R.id.billet_icon_container;
      RelativeLayout billetIconContainer = ViewBindings.findChildViewById(rootView, id);
      if (billetIconContainer == null) {
        break missingId;
      }

      id = R.id.billet_method_container;
      RelativeLayout billetMethodContainer = ViewBindings.findChildViewById(rootView, id);
      if (billetMethodContainer == null) {
        break missingId;
      }

      id = R.id.billet_method_divider;
      View billetMethodDivider = ViewBindings.findChildViewById(rootView, id);
      if (billetMethodDivider == null) {
        break missingId;
      }

      id = R.id.billet_method_installment;
      TextView billetMethodInstallment = ViewBindings.findChildViewById(rootView, id);
      if (billetMethodInstallment == null) {
        break missingId;
      }

      id = R.id.billet_method_title_container;
      RelativeLayout billetMethodTitleContainer = ViewBindings.findChildViewById(rootView, id);
      if (billetMethodTitleContainer == null) {
        break missingId;
      }

      id = R.id.card_icon;
      ImageView cardIcon = ViewBindings.findChildViewById(rootView, id);
      if (cardIcon == null) {
        break missingId;
      }

      id = R.id.card_icon_container;
      RelativeLayout cardIconContainer = ViewBindings.findChildViewById(rootView, id);
      if (cardIconContainer == null) {
        break missingId;
      }

      id = R.id.circular_progress_bar;
      // Looked up as a plain View because only its presence is checked here; the included layout's
      // own binding receives it next.
      View circularProgressBar = ViewBindings.findChildViewById(rootView, id);
      if (circularProgressBar == null) {
        break missingId;
      }
      // Converts the found view into the progress-bar layout's binding before the remaining
      // lookups run. No exception from this call is caught, so any failure inside it propagates
      // directly and never becomes this method's missing-view message.
      ViewCircularProgressBarBinding binding_circularProgressBar = ViewCircularProgressBarBinding.bind(circularProgressBar);

      id = R.id.credit_card_title;
      TextView creditCardTitle = ViewBindings.findChildViewById(rootView, id);
      if (creditCardTitle == null) {
        break missingId;
      }

      id = R.id.free_icon;
      ImageView freeIcon = ViewBindings.findChildViewById(rootView, id);
      if (freeIcon == null) {
        break missingId;
      }

      id = R.id.free_icon_container;
      RelativeLayout freeIconContainer = ViewBindings.findChildViewById(rootView, id);
      if (freeIconContainer == null) {
        break missingId;
      }

      id = R.id.free_method_container;
      RelativeLayout freeMethodContainer = ViewBindings.findChildViewById(rootView, id);
      if (freeMethodContainer == null) {
        break missingId;
      }

      id = R.id.free_method_title_container;
      RelativeLayout freeMethodTitleContainer = ViewBindings.findChildViewById(rootView, id);
      if (freeMethodTitleContainer == null) {
        break missingId;
      }

      // Guideline is looked up like any other view, so removing it from the layout would make
      // every bind fail here, even though it draws nothing on screen.
      id = R.id.guideline_top;
      Guideline guidelineTop = ViewBindings.findChildViewById(rootView, id);
      if (guidelineTop == null) {
        break missingId;
      }

      id = R.id.my_cards_title;
      TextView myCardsTitle = ViewBindings.findChildViewById(rootView, id);
      if (myCardsTitle == null) {
        break missingId;
      }

      id = R.id.new_card_title_container;
      RelativeLayout newCardTitleContainer = ViewBindings.findChildViewById(rootView, id);
      if (newCardTitleContainer == null) {
        break missingId;
      }

      id = R.id.new_credit_card_container;
      RelativeLayout newCreditCardContainer = ViewBindings.findChildViewById(rootView, id);
      if (newCreditCardContainer == null) {
        break missingId;
      }

      id = R.id.other_methods_title;
      TextView otherMethodsTitle = ViewBindings.findChildViewById(rootView, id);
      if (otherMethodsTitle == null) {
        break missingId;
      }

      id = R.id.page_title;
      TextView pageTitle = ViewBindings.findChildViewById(rootView, id);
      if (pageTitle == null) {
        break missingId;
      }

      // pageTitleContainer is one of two ids here written in camelCase in the layout. Renaming
      // either the id or the field means keeping the two matched.
      id = R.id.pageTitleContainer;
      RelativeLayout pageTitleContainer = ViewBindings.findChildViewById(rootView, id);
      if (pageTitleContainer == null) {
        break missingId;
      }

      id = R.id.paymentMethodsContainer;
      ConstraintLayout paymentMethodsContainer = ViewBindings.findChildViewById(rootView, id);
      if (paymentMethodsContainer == null) {
        break missingId;
      }

      id = R.id.pix_icon;
      ImageView pixIcon = ViewBindings.findChildViewById(rootView, id);
      if (pixIcon == null) {
        break missingId;
      }

      id = R.id.pix_icon_container;
      RelativeLayout pixIconContainer = ViewBindings.findChildViewById(rootView, id);
      if (pixIconContainer == null) {
        break missingId;
      }

      id = R.id.pix_method_container;
      RelativeLayout pixMethodContainer = ViewBindings.findChildViewById(rootView, id);
      if (pixMethodContainer == null) {
        break missingId;
      }

      id = R.id.pix_method_divider;
      View pixMethodDivider = ViewBindings.findChildViewById(rootView, id);
      if (pixMethodDivider == null) {
        break missingId;
      }

      id = R.id.pix_method_installment;
      TextView pixMethodInstallment = ViewBindings.findChildViewById(rootView, id);
      if (pixMethodInstallment == null) {
        break missingId;
      }

      id = R.id.pix_method_title_container;
      RelativeLayout pixMethodTitleContainer = ViewBindings.findChildViewById(rootView, id);
      if (pixMethodTitleContainer == null) {
        break missingId;
      }

      id = R.id.pix_title;
      TextView pixTitle = ViewBindings.findChildViewById(rootView, id);
      if (pixTitle == null) {
        break missingId;
      }

      id = R.id.registered_cards_recycler;
      RecyclerView registeredCardsRecycler = ViewBindings.findChildViewById(rootView, id);
      if (registeredCardsRecycler == null) {
        break missingId;
      }

      id = R.id.tap_card_icon;
      ImageView tapCardIcon = ViewBindings.findChildViewById(rootView, id);
      if (tapCardIcon == null) {
        break missingId;
      }

      id = R.id.tap_card_icon_container;
      RelativeLayout tapCardIconContainer = ViewBindings.findChildViewById(rootView, id);
      if (tapCardIconContainer == null) {
        break missingId;
      }

      id = R.id.tap_card_title_container;
      RelativeLayout tapCardTitleContainer = ViewBindings.findChildViewById(rootView, id);
      if (tapCardTitleContainer == null) {
        break missingId;
      }

      id = R.id.tap_debit_card_container;
      RelativeLayout tapDebitCardContainer = ViewBindings.findChildViewById(rootView, id);
      if (tapDebitCardContainer == null) {
        break missingId;
      }

      id = R.id.wallet_balance_description;
      TextView walletBalanceDescription = ViewBindings.findChildViewById(rootView, id);
      if (walletBalanceDescription == null) {
        break missingId;
      }

      id = R.id.wallet_balance_value;
      TextView walletBalanceValue = ViewBindings.findChildViewById(rootView, id);
      if (walletBalanceValue == null) {
        break missingId;
      }

      id = R.id.wallet_icon;
      ImageView walletIcon = ViewBindings.findChildViewById(rootView, id);
      if (walletIcon == null) {
        break missingId;
      }

      id = R.id.wallet_icon_container;
      RelativeLayout walletIconContainer = ViewBindings.findChildViewById(rootView, id);
      if (walletIconContainer == null) {
        break missingId;
      }

      id = R.id.wallet_method_after_balance;
      TextView walletMethodAfterBalance = ViewBindings.findChildViewById(rootView, id);
      if (walletMethodAfterBalance == null) {
        break missingId;
      }

      id = R.id.wallet_method_container;
      RelativeLayout walletMethodContainer = ViewBindings.findChildViewById(rootView, id);
      if (walletMethodContainer == null) {
        break missingId;
      }

      id = R.id.wallet_method_divider;
      View walletMethodDivider = ViewBindings.findChildViewById(rootView, id);
      if (walletMethodDivider == null) {
        break missingId;
      }

      id = R.id.wallet_method_title_container;
      RelativeLayout walletMethodTitleContainer = ViewBindings.findChildViewById(rootView, id);
      if (walletMethodTitleContainer == null) {
        break missingId;
      }

      id = R.id.wallet_plus_pix_balance_description;
      TextView walletPlusPixBalanceDescription = ViewBindings.findChildViewById(rootView, id);
      if (walletPlusPixBalanceDescription == null) {
        break missingId;
      }

      id = R.id.wallet_plus_pix_balance_value;
      TextView walletPlusPixBalanceValue = ViewBindings.findChildViewById(rootView, id);
      if (walletPlusPixBalanceValue == null) {
        break missingId;
      }

      id = R.id.wallet_plus_pix_icon;
      ImageView walletPlusPixIcon = ViewBindings.findChildViewById(rootView, id);
      if (walletPlusPixIcon == null) {
        break missingId;
      }

      id = R.id.wallet_plus_pix_icon_container;
      RelativeLayout walletPlusPixIconContainer = ViewBindings.findChildViewById(rootView, id);
      if (walletPlusPixIconContainer == null) {
        break missingId;
      }

      id = R.id.wallet_plus_pix_method_container;
      RelativeLayout walletPlusPixMethodContainer = ViewBindings.findChildViewById(rootView, id);
      if (walletPlusPixMethodContainer == null) {
        break missingId;
      }

      id = R.id.wallet_plus_pix_method_divider;
      View walletPlusPixMethodDivider = ViewBindings.findChildViewById(rootView, id);
      if (walletPlusPixMethodDivider == null) {
        break missingId;
      }

      id = R.id.wallet_plus_pix_method_pix_value;
      TextView walletPlusPixMethodPixValue = ViewBindings.findChildViewById(rootView, id);
      if (walletPlusPixMethodPixValue == null) {
        break missingId;
      }

      id = R.id.wallet_plus_pix_method_title_container;
      RelativeLayout walletPlusPixMethodTitleContainer = ViewBindings.findChildViewById(rootView, id);
      if (walletPlusPixMethodTitleContainer == null) {
        break missingId;
      }

      id = R.id.wallet_plus_pix_title;
      TextView walletPlusPixTitle = ViewBindings.findChildViewById(rootView, id);
      if (walletPlusPixTitle == null) {
        break missingId;
      }

      // Last lookup. Reaching the return below means every required view was found, so none of the
      // constructor arguments can be null.
      id = R.id.wallet_title;
      TextView walletTitle = ViewBindings.findChildViewById(rootView, id);
      if (walletTitle == null) {
        break missingId;
      }

      // The cast to NestedScrollView happens only after every lookup succeeds. A tree that has
      // missing views reports the missing id even if its root is also of the wrong type.
      return new FragmentPaymentMethodsBinding((NestedScrollView) rootView, ameIcon,
          ameIconContainer, ameMethodContainer, ameMethodTitleContainer, billetIcon,
          billetIconContainer, billetMethodContainer, billetMethodDivider, billetMethodInstallment,
          billetMethodTitleContainer, cardIcon, cardIconContainer, binding_circularProgressBar,
          creditCardTitle, freeIcon, freeIconContainer, freeMethodContainer, freeMethodTitleContainer,
          guidelineTop, myCardsTitle, newCardTitleContainer, newCreditCardContainer,
          otherMethodsTitle, pageTitle, pageTitleContainer, paymentMethodsContainer, pixIcon,
          pixIconContainer, pixMethodContainer, pixMethodDivider, pixMethodInstallment,
          pixMethodTitleContainer, pixTitle, registeredCardsRecycler, tapCardIcon,
          tapCardIconContainer, tapCardTitleContainer, tapDebitCardContainer, walletBalanceDescription,
          walletBalanceValue, walletIcon, walletIconContainer, walletMethodAfterBalance,
          walletMethodContainer, walletMethodDivider, walletMethodTitleContainer,
          walletPlusPixBalanceDescription, walletPlusPixBalanceValue, walletPlusPixIcon,
          walletPlusPixIconContainer, walletPlusPixMethodContainer, walletPlusPixMethodDivider,
          walletPlusPixMethodPixValue, walletPlusPixMethodTitleContainer, walletPlusPixTitle,
          walletTitle);
    }
    // Reached only via break. id still holds the value of the failing lookup, and getResourceName
    // turns it into the full package:type/entry form, so the message names the id as written in
    // the layout rather than an opaque integer.
    String missingId = rootView.getResources().getResourceName(id);
    // A NullPointerException is thrown instead of returning null, so callers never receive a
    // partly bound object. The message is the fixed prefix followed by that resource name.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
