/*
 * Keeps two lists in step: modifierOptions, with each option's selected flag, and
 * selectedModifierOptions, holding those same objects. Toggling by index flips the flag and adds
 * or removes the option, first clearing the others in single-select mode. The copy constructor
 * rebuilds the selected list from the copied options' flags.
 */
package com.tordeno.android.golfer.fnb.models;

import java.util.ArrayList;

/**
 * A choice on an item, e.g. "Size". itemName is the modifier's own name. selectedModifierOptions
 * holds the same objects as modifierOptions whose selected flag is set.
 */
public class FNBItemModifier {
    public String itemName;
    public int limit;
    public boolean allowMultiSelect;
    public boolean isRequired;
    public ArrayList<FNBItemModifierOption> modifierOptions = new ArrayList<>();
    public ArrayList<FNBItemModifierOption> selectedModifierOptions = new ArrayList<>();

    public int headerPosition;

    public FNBItemModifier() { }

    /**
     * Each option becomes a new object, and the selected list is rebuilt from the copies whose
     * flag is set, so it points at this modifier's own options; an option in the other's selected
     * list whose flag is off is not carried over.
     */
    public FNBItemModifier(FNBItemModifier other) {
        itemName = other.itemName;
        limit = other.limit;
        allowMultiSelect = other.allowMultiSelect;
        isRequired = other.isRequired;
        headerPosition = other.headerPosition;
        if (other.modifierOptions != null) {
            for (FNBItemModifierOption option : other.modifierOptions) {
                FNBItemModifierOption copy = new FNBItemModifierOption(option);
                modifierOptions.add(copy);
                if (copy.selected) selectedModifierOptions.add(copy);
            }
        }
    }

    /**
     * Never returns null: a null field is replaced by an empty list that is kept.
     */
    public ArrayList<FNBItemModifierOption> getModifierOptions() {
        if (modifierOptions == null) modifierOptions = new ArrayList<>();
        return modifierOptions;
    }

    public ArrayList<FNBItemModifierOption> getSelectedModifierOptions() {
        if (selectedModifierOptions == null) selectedModifierOptions = new ArrayList<>();
        return selectedModifierOptions;
    }

    public void addModifier(FNBItemModifierOption option) {
        option.selected = true;
        // The option has no equals of its own, so contains compares identity; the same object is
        // never listed twice.
        if (!getSelectedModifierOptions().contains(option)) selectedModifierOptions.add(option);
    }

    public void removeSelectedModifierOption(String optionName) {
        // Walks backwards so a removal does not shift the next element to check; every selected
        // option with that name is removed.
        for (int i = getSelectedModifierOptions().size() - 1; i >= 0; i--) {
            if (selectedModifierOptions.get(i).optionName.equals(optionName)) selectedModifierOptions.remove(i);
        }
    }

    /**
     * Turning an option on in a single-select modifier turns the others off.
     */
    public void toggleSelectionOfOptionAtIndex(int index) {
        // The index must be valid for modifierOptions.
        FNBItemModifierOption option = getModifierOptions().get(index);
        if (option.selected) {
            option.selected = false;
            removeSelectedModifierOption(option.optionName);
        } else {
            // Example: with Small selected in a single-select modifier, choosing Large clears
            // Small's flag and the list, then adds Large.
            if (!allowMultiSelect) {
                for (FNBItemModifierOption other : getSelectedModifierOptions()) other.selected = false;
                selectedModifierOptions.clear();
            }
            addModifier(option);
        }
    }
}
