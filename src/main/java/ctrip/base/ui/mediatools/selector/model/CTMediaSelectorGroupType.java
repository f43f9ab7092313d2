/*
 * Media group a selector page shows: images, videos, or both together.
 */
package ctrip.base.ui.mediatools.selector.model;

import java.io.Serializable;

public enum CTMediaSelectorGroupType implements Serializable {
    IMAGE,
    VIDEO,
    ALL
}
