/*
 * Stand-in for the Tencent IM core (com.tencent.imcore), written from the app's callers: the
 * low-level side of a TIMMessage (TIMMessage.msg); holds the extra elements added to it. They are
 * kept with the message and not counted among its TIMElem elements.
 */
package com.tencent.imcore;

import java.util.ArrayList;
import java.util.List;

public class Msg {
    private final List<Elem> elems = new ArrayList<Elem>();

    public void addElem(Elem elem) {
        elems.add(elem);
    }

    public List<Elem> getElems() {
        return elems;
    }
}
