package com.ralvenor.toeicvocabulary.listening.model;

import java.util.ArrayList;

/**
 * The captions of one language and the sentences built from them.
 */
public class Subtitle {
    private ArrayList<Caption> captions = new ArrayList<>();
    private ArrayList<Sentence> sentences = new ArrayList<>();

    public ArrayList<Caption> getItems() {
        return captions;
    }

    public void setCaptions(ArrayList<Caption> captions) {
        this.captions = captions;
    }

    public void setSentences(ArrayList<Sentence> sentences) {
        this.sentences = sentences;
    }
}
