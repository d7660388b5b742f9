/*
 * Holds the program-type tree, where each TypeChildren node has an id, a name, a label position, a
 * program property and its own children. Every class here is Serializable, so the whole tree can
 * be passed at once. Nothing caps the depth, so a recursive walk follows however deep the nesting
 * goes. Unlike the response classes, it does not extend BaseResponse and keeps ret itself.
 */
package com.melsadex.join.homed.entity;

import java.io.Serializable;
import java.util.List;

/** The program-type tree: type_list holds the root(s), each with its children. */
public class TypeListObject implements Serializable {
    /** "0" when the tree came; the callers compare it as text. */
    private String ret;
    private List<TypeChildren> type_list;

    public String getRet() {
        return ret;
    }

    public List<TypeChildren> getType_list() {
        return type_list;
    }

    public static class TypeChildren implements Serializable {
        private int id;
        private String name;
        private int label_position;
        private ProgramProperty program_property;
        private List<TypeChildren> children;

        public int getId() { return id; }
        public void setId(int id) { this.id = id; }
        public String getName() { return name; }
        public void setName(String name) { this.name = name; }
        public int getLabelPosition() { return label_position; }
        public ProgramProperty getProgram_property() { return program_property; }
        public List<TypeChildren> getChildren() { return children; }
    }

    public static class ProgramProperty implements Serializable {
        private int content_type;

        public int getContent_type() { return content_type; }
    }
}
