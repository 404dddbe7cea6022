package com.velnenor.entrance.mainview;

import com.velnenor.entrance.utils.EntranceUiUtils;
import com.velnenor.entrance.view.ScrollView;
import com.velnenor.flix.components.Scene;
import com.velnenor.flix.components.Typed;

/**
 * Displays cards in a vertical list.
 */
public class CardList extends ScrollView {

    /**
     * Container for every card; it is also the lock object for add, remove, height updates and
     * per-frame updates.
     */
    protected Typed.Component<CardListCard> mCards;
    protected float mScrollBoundsBeginOffset;
    protected float mScrollBoundsEndOffset;


    /**
     * Card list constructor
     * @param scene from parent element.
     */
    public CardList(Scene scene) {
        super(scene);
        mCards = new Typed.Component<>(scene, CardListCard.class);
        getScrollContent().addChild(mCards);
    }

    @Override
    protected void onLayout(float width, float height) {
        setSize(width, height);

        mCards.setY(getPointY(0));

        int nbrCards = mCards.getNbrChildren();
        for (int i = 0; i < nbrCards; i++) {
            CardListCard card = mCards.getChild(i);
            // Sizing has to come before placing, since placeCard reads the previous card's height.
            layoutCard(i, card);
            placeCard(i, card);
        }
        // Height is recomputed after all cards are placed, and the scroll bounds after that,
        // because the bounds are derived from the height.
        updateHeight();
        updateScrollBounds();
    }

    /**
     * Cards getter
     */
    public Typed.Component<CardListCard> getCards() {
        return mCards;
    }

    /**
     * Has any cards
     */
    public boolean hasCards() {
        return mCards.hasChildren();
    }

    /**
     * Number of cards getter
     */
    public int getNbrCards() {
        return mCards.getNbrChildren();
    }

    /**
     * Get a specific card based on an index
     * @param index The index of the card to get
     * @return the card, or null if there are no cards
     */
    public CardListCard getCard(int index) {
        return mCards.hasChildren() ? mCards.getChild(index) : null;
    }

    /**
     * Get the first card
     * @return the first card, or null if there are no cards
     */
    public CardListCard getFirstCard() {
        return mCards.hasChildren() ? mCards.getFirstChild() : null;
    }

    /**
     * Get the last card
     * @return the last card, or null if there are no cards
     */
    public CardListCard getLastCard() {
        return mCards.hasChildren() ? mCards.getLastChild() : null;
    }

    /**
     * Add a card
     * @param card The card to add
     */
    public void addCard(CardListCard card) {
        synchronized (mCards) {
            mCards.addChild(card);
            // The one-argument placeCard uses the last index, so this relies on addChild appending
            // the card at the end.
            placeCard(card);
            updateHeight();
            updateScrollBounds();
        }
    }

    /**
     * Remove a specific card
     * @param cardToRemove The card to remove
     */
    public void removeCard(CardListCard cardToRemove) {
        synchronized (mCards) {
            if (isVisibleOnScreen(cardToRemove)) {
                // Card is visible on screen, remove it and animate the shrinking
                int numCards = mCards.getNbrChildren();
                int cardIndex = getCards().getChildIndex(cardToRemove);

                // The removed extent is its height plus both spacings. For example, a height of
                // 200, 0 above and 24 below gives 224. That extent is added as spring-controlled
                // spacing to a neighbour, and the spring then shrinks it. The remaining cards are
                // not re-placed here. A list with only this one card takes neither branch.
                if (cardIndex + 1 < numCards) {
                    // If the removed card is not the last one add the card's height + extra
                    // spacing above the card below the removed one.
                    CardListCard nextCard = getCards().getChild(cardIndex + 1);
                    nextCard.addSpringControlledAboveSpacing(cardToRemove.getHeight()
                            + cardToRemove.getListSpacingAbove()
                            + cardToRemove.getListSpacingBelow());
                } else if (cardIndex == numCards - 1 && numCards > 1) {
                    // If the removed card is the last one add the card's height + extra
                    // spacing below the card above the removed one.
                    CardListCard prevCard = getCards().getChild(cardIndex - 1);
                    prevCard.addSpringControlledBelowSpacing(cardToRemove.getHeight()
                            + cardToRemove.getListSpacingAbove()
                            + cardToRemove.getListSpacingBelow());
                }

                mCards.removeChild(cardToRemove);
                updateHeight();
                updateScrollBounds();

            } else {
                // The card is not visible on the screen
                final float top = cardToRemove.getDrawnTop() - cardToRemove.getListSpacingAbove();
                // The card starts below the display, so nothing above it moves.
                if (top > EntranceUiUtils.getDisplayPixelHeight()) {
                    // Only the extra spacing of the card following the removed card
                    // needs to be animated.
                    final int cardIndex = getCards().getChildIndex(cardToRemove);
                    int numCards = mCards.getNbrChildren();
                    if (cardIndex + 1 < numCards) {
                        CardListCard nextCard = getCards().getChild(cardIndex + 1);
                        // Negative spacing is clamped to zero.
                        nextCard.addSpringControlledAboveSpacing(Math.max(0,
                                cardToRemove.getListSpacingAbove()));
                    }
                } else {
                    // The card is not visible but is part of the scroll range so its height
                    // needs to be removed from the scroll helper.
                    getScrollHelper().move(-cardToRemove.getHeight() - cardToRemove.getListSpacingBelow()
                            - cardToRemove.getListSpacingAbove());
                }

                mCards.removeChild(cardToRemove);

                // The remaining cards are re-placed from the top so that positions close the gap.
                int numCards = getNbrCards();
                for (int i = 0; i < numCards; i++) {
                    CardListCard card = getCards().getChild(i);
                    placeCard(i, card);
                }
                updateHeight();
                updateScrollBounds();
            }
        }
        // Runs outside the lock, after the bounds have been updated.
        getScrollHelper().snapToBounds();
    }

    /**
     * Whether a card is currently visible on the screen or not.
     */
    private boolean isVisibleOnScreen(CardListCard cardToRemove) {
        final float top = cardToRemove.getDrawnTop() - cardToRemove.getListSpacingAbove();
        return !(top + cardToRemove.getHeight() + cardToRemove.getListSpacingBelow() < 0 ||
                top > EntranceUiUtils.getDisplayPixelHeight());
    }

    /**
     * Lays out a card.
     * @param card card to lay out
     */
    public void layoutCard(CardListCard card) {
        layoutCard(0, card);
    }

    /**
     * Lays out a specific card
     * @param card specific card to lay out
     */
    public void layoutCard(int index, CardListCard card) {
        card.layout(getWidth(), getHeight());
    }

    /**
     * Place a card
     * @param card card to place
     */
    public void placeCard(CardListCard card) {
        placeCard(mCards.getNbrChildren() - 1, card);
    }

    /**
     * Place a card
     * @param index card index
     * @param card card to place
     */
    public void placeCard(int index, CardListCard card) {
        if (index == 0) {
            card.setListPosition(0 + card.getListSpacingAbove());
        } else {
            CardListCard prevCard = mCards.getChild(index - 1);
            card.setListPosition(prevCard.getListPosition()
                    + prevCard.getHeight()
                    + prevCard.getListSpacingBelow()
                    + card.getListSpacingAbove());
        }
        card.setY(card.getListPosition());
    }

    /**
     * Update the cards height
     */
    public void updateHeight() {
        synchronized(mCards) {
            if (mCards.hasChildren()) {
                CardListCard lastCard = mCards.getChild(mCards.getNbrChildren() - 1);
                // The height ends at the last card's bottom, without its spacing below. With no
                // cards the height is left unchanged.
                mCards.setHeight(lastCard.getListPosition() + lastCard.getHeight());
            }
        }
    }

    public void setScrollBoundsOffset(float beginOffset, float endOffset) {
        mScrollBoundsBeginOffset = beginOffset;
        mScrollBoundsEndOffset = endOffset;
    }

    @Override
    public void updateScrollBounds() {
        // The end bound is content height minus view height plus the end offset. For example, 2000
        // - 800 + 50 = 1250. Content shorter than the view gives a negative end.
        setScrollBounds(mScrollBoundsBeginOffset, mCards.getHeight() - getHeight() + mScrollBoundsEndOffset);
    }

    @Override
    public void onUpdate(float position) {
        super.onUpdate(position);
        synchronized(mCards) {
            int nbrCards = mCards.getNbrChildren();
            for (int i = 0; i < nbrCards; i++) {
                mCards.getChild(i).onUpdate(position);
            }
        }
    }

    private void createLayouts() {
    }

    /**
     * Returns the drawn card nearest the offset, or null if no card is drawn. A card 100 above the
     * offset scores 400, so a card 300 below it wins.
     */
    public CardListCard findCardInFocus(float screenYOffset) {
        CardListCard itemInFocus = null;
        float itemInFocusDist = Float.POSITIVE_INFINITY;

        for (CardListCard item : getCards().iteratorTyped()) {
            if (item.isDrawn()) {
                float dist = item.getDrawnTop() - screenYOffset;
                if (dist < 0) {
                    dist = -dist * 4; // Items starting above the offset weigh four times as much
                }
                if (dist < itemInFocusDist) {
                    itemInFocus = item;
                    itemInFocusDist = dist;
                }
            }
        }
        return itemInFocus;
    }

    /**
     * Only the changed card and those after it are re-placed, since earlier positions do not
     * depend on it. A card not in the list (negative index) changes nothing.
     */
    public void layoutCardAndFollowers(CardListCard card) {
        final int numCards = getNbrCards();
        final int changedCardIndex = getCards().getChildIndex(card);
        if (changedCardIndex >= 0) {
            for (int i = changedCardIndex; i < numCards; i++) {
                CardListCard cardContainer = getCards().getChild(i);
                placeCard(i, cardContainer);
            }
            updateHeight();
            updateScrollBounds();
        }
    }
}
