// Stand-in for MaterialScrollBar (turingtechnologies 13.x) INameableAdapter: the letter shown for a list position.
package com.turingtechnologies.materialscrollbar;

public interface INameableAdapter {
    Character getCharacterForElement(int element);
}
