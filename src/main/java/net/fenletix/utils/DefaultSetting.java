/*
 * Empty serializable type; @Keep stops code shrinkers from removing or renaming it.
 */
package net.fenletix.utils;

import androidx.annotation.Keep;

import java.io.Serializable;

@Keep
public class DefaultSetting implements Serializable {

    private static final long serialVersionUID = 1L;
}
