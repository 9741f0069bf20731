/*
 * Groups the callback interfaces; IClickListener receives the IView that was clicked.
 */
package com.ralveria.module.baseFunction;

import com.ralveria.baseUi.IView;

public class InterfaceDefine {

    public interface IClickListener {
        void onViewClick(IView v);
    }
}
