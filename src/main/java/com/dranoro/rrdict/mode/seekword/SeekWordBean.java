/*
 * Holds one looked-up word and everything shown with it: spellings, audio and phonetic strings,
 * paraphrase and detail text, tags, the subtitles where it appears, and a list of related words.
 * It is both a ResultBean and Serializable. clone makes a deep copy by writing the whole object
 * graph through Java serialization and reading it back, so the copy shares no lists or Subtitle
 * objects with the original. Every String field starts as "" and every list starts empty.
 */
package com.dranoro.rrdict.mode.seekword;

import cn.ittiger.database.annotation.PrimaryKey;

import com.dranoro.rrdict.mode.ResultBean;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class SeekWordBean extends ResultBean implements Serializable {

    @PrimaryKey(isAutoGenerate = true)
    private long id;
    private boolean chinese;
    private String word = "";
    private String link = "";
    private String englishAudio = "";//英音 MP3
    private String americaAudio = "";//美音 MP3
    private String paraphrase = "";
    private String tts = "";
    private String tipVoiceName = "";
    private String voiceName = "";
    private String ttsSpeed = "";
    private String variantDesc = "";
    private String detail = "";
    private String englishPhonogram = "";
    private String americaPhonogram = "";
    /**
     * tags and subtitles start as LinkedLists. If a setter swaps in a List implementation that is
     * not Serializable, writeObject in cloneObject throws and clone returns null.
     */
    private List<String> tags = new LinkedList<String>();
    private List<Subtitle> subtitles = new LinkedList<Subtitle>();
    private String sign = "";
    private String signLink = "";
    /**
     * Starts as an ArrayList with initial capacity 0, so a word with no related words allocates no
     * backing slots until the first add.
     */
    private List<String> bigBangWords = new ArrayList<String>(0);

    public long getId() {
        return this.id;
    }


    public boolean isChinese() {
        return chinese;
    }

    public void setChinese(boolean chinese) {
        this.chinese = chinese;
    }

    public String getWord() {
        return word;
    }

    public void setWord(String word) {
        this.word = word;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public String getEnglishAudio() {
        return englishAudio;
    }

    public void setEnglishAudio(String englishAudio) {
        this.englishAudio = englishAudio;
    }

    public String getAmericaAudio() {
        return americaAudio;
    }

    public void setAmericaAudio(String americaAudio) {
        this.americaAudio = americaAudio;
    }

    public String getParaphrase() {
        return paraphrase;
    }

    public void setParaphrase(String paraphrase) {
        this.paraphrase = paraphrase;
    }

    public String getTts() {
        return tts;
    }

    public void setTts(String tts) {
        this.tts = tts;
    }

    public String getVariantDesc() {
        return variantDesc;
    }

    public void setVariantDesc(String variantDesc) {
        this.variantDesc = variantDesc;
    }

    public String getDetail() {
        return detail;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }

    public String getTipVoiceName() {
        return tipVoiceName;
    }

    public void setTipVoiceName(String tipVoiceName) {
        this.tipVoiceName = tipVoiceName;
    }

    public List<String> getTags() {
        return tags;
    }

    public void setTags(List<String> tags) {
        this.tags = tags;
    }

    public List<Subtitle> getSubtitles() {
        return subtitles;
    }

    public void setSubtitles(List<Subtitle> subtitles) {
        this.subtitles = subtitles;
    }

    public String getSign() {
        return sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public String getSignLink() {
        return signLink;
    }

    public void setSignLink(String signLink) {
        this.signLink = signLink;
    }

    public String getEnglishPhonogram() {
        return englishPhonogram;
    }

    public void setEnglishPhonogram(String englishPhonogram) {
        this.englishPhonogram = englishPhonogram;
    }

    public String getAmericaPhonogram() {
        return americaPhonogram;
    }

    public void setAmericaPhonogram(String americaPhonogram) {
        this.americaPhonogram = americaPhonogram;
    }

    public String getVoiceName() {
        return voiceName;
    }

    public void setVoiceName(String voiceName) {
        this.voiceName = voiceName;
    }

    public String getTtsSpeed() {
        return ttsSpeed;
    }

    public void setTtsSpeed(String ttsSpeed) {
        this.ttsSpeed = ttsSpeed;
    }

    public List<String> getBigBangWords() {
        return bigBangWords;
    }

    public void setBigBangWords(List<String> bigBangWords) {
        this.bigBangWords = bigBangWords;
    }

    @Override
    public String toString() {
        // id is not printed, so two beans that differ only in id give the same string.
        return "SeekWordBean{" +
                "chinese=" + chinese +
                ", word='" + word + '\'' +
                ", link='" + link + '\'' +
                ", englishAudio='" + englishAudio + '\'' +
                ", americaAudio='" + americaAudio + '\'' +
                ", paraphrase='" + paraphrase + '\'' +
                ", tts='" + tts + '\'' +
                ", voiceName='" + voiceName + '\'' +
                ", tipVoiceName='" + tipVoiceName + '\'' +
                ", ttsSpeed='" + ttsSpeed + '\'' +
                ", variantDesc='" + variantDesc + '\'' +
                ", detail='" + detail + '\'' +
                ", englishPhonogram='" + englishPhonogram + '\'' +
                ", americaPhonogram='" + americaPhonogram + '\'' +
                ", tags=" + tags +
                ", subtitles=" + subtitles +
                ", sign='" + sign + '\'' +
                ", signLink='" + signLink + '\'' +
                ", bigBangWords=" + bigBangWords +
                '}';
    }

    /**
     * Delegates to cloneObject instead of Object.clone, so the class needs no Cloneable and this
     * never throws CloneNotSupportedException. The cast also succeeds on null, so a failed copy
     * shows up as a null result, not an exception.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        return (SeekWordBean)cloneObject(this);
    }
    /**
     * Deep-copies any object by serializing it into an in-memory byte array and deserializing a
     * new instance from those bytes. Every object reachable from obj must be Serializable;
     * otherwise writeObject throws NotSerializableException, an IOException, which ends in a null
     * return. Fields inherited from a superclass that is not itself Serializable are not copied;
     * they are reset by that superclass's no-arg constructor.
     */
    public Object cloneObject(Object obj) {
        Object result = null;
        // 将对象写到流里
        ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
        try {
            ObjectOutputStream out = new ObjectOutputStream(byteOut);
            out.writeObject(obj);

            // 从流里读回来
            ByteArrayInputStream byteIn = new ByteArrayInputStream(byteOut.toByteArray());
            ObjectInputStream in = new ObjectInputStream(byteIn);
            // readObject builds a new instance of every reachable object, so the lists and
            // subtitles in the result are distinct from those in obj, and the result has obj's
            // runtime type.
            result = in.readObject();
        } catch (IOException e) {
            // Failures are only printed; the method then returns the null that result started
            // with.
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        return result;
    }
}
