package com.ralvenor.toeicvocabulary.listening.data;

import java.io.Serializable;

/**
 * One word of a level: {"learnable_id": "...", "learnable": {"item": "...", "definition": "..."}}.
 * learnable_id names its audio asset "mp3/<learnable_id>.mp3".
 */
public class Thing implements Serializable {

    private String learnable_id;
    private Learnable learnable;

    public String getLearnable_id() {
        return learnable_id;
    }

    public Learnable getLearnable() {
        return learnable;
    }

    public static class Learnable implements Serializable {

        private String item;
        private String definition;

        public String getPresentItemValue() {
            return item;
        }

        public String getPresentDefinitionValue() {
            return definition;
        }
    }
}
