/*
 * Defines the contract every remote log node follows: a fixed name plus an optional JSON payload.
 * Value-based equality is built on those two. Subclasses supply both through the abstract getters.
 * equals and hashCode compare the name and the payload's serialized text, so nodes with identical
 * content behave as duplicates in hash-based collections.
 */
package com.callara.displaysdk.coresdkdisplay.components.remotelogger.node;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Arrays;

import org.json.JSONObject;

/**
 * Abstract SCSLogNode class.
 * A SCSLogNode is a node of a remote log request.
 */
public abstract class SCSLogNode {

    // ---- Methods can be override by children class
    
    /**
     * Get the name of the node.
     * @return String name
     */
    @NonNull
    public abstract String getName();
    
    /**
     * Get the node value. If the node haven't value, return null.
     * @return Node value as a JSONObject
     */
    @Nullable
    public abstract JSONObject getJSONObject();
    
    
    // ---- Object methods
    
    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof SCSLogNode)) {
            return false;
        }
        
        SCSLogNode nodeToCompare = (SCSLogNode) o;
        
        // Names are compared first, so nodes of different kinds never match even with identical
        // payloads.
        if (this.getName().equals(nodeToCompare.getName())) {
            if (this.getJSONObject() != null) {
                // Payloads are compared by their toString text because JSONObject does not define
                // value equality itself.
                return nodeToCompare.getJSONObject() != null && this.getJSONObject().toString().equals(nodeToCompare.getJSONObject().toString());
            } else {
                // A node without a payload only equals another node of the same name that also has
                // no payload.
                return nodeToCompare.getJSONObject() == null;
            }
        } else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        // Hash the JSON content, consistent with equals
        JSONObject jsonObject = getJSONObject();
        // Hashes the same two values equals compares, using null for a missing payload, so equal
        // nodes always get equal hash codes.
        return Arrays.hashCode(new Object[]{getName(), jsonObject != null ? jsonObject.toString() : null});
    }
}
