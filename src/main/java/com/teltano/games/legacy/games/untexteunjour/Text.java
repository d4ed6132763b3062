/*
 * Carries one text's metadata and body as nullable strings: author, birth and death, category and
 * sub-category, content, header, footer, resume, language, origin, period, publish day,
 * justification and translation. Header, resume and footer are trimmed when set, and every other
 * setter stores its value exactly as given. toJSON writes only the fields that are not null and
 * nests them under a single "text" key. IOManager's isLastTextUptodate also reads saved files
 * under that "text" key.
 */
package com.teltano.games.legacy.games.untexteunjour;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A text representative
 */
public class Text {
    /**
     * Every field starts as null, and null means the field is absent from the JSON output.
     */
    private String _author;
    private String _birth;
    private String _category;
    private String _content;
    private String _death;
    private String _footer;
    private String _header;
    private String _justify;
    private String _lang;
    private String _origin;
    private String _period;
    private String _publishDay;
    private String _resume;
    private String _subCategory;
    private String _title;
    private String _translated;

    public Text() {}

    /**
     * Trimming drops surrounding whitespace, so "  Intro \n" is stored as "Intro"; null stays null
     * instead of failing.
     */
    public void setHeader(String header) {
        if (header != null)
            _header = header.trim();
        else
            _header = null;
    }

    /**
     * Follows the same trim-or-null rule as setHeader.
     */
    public void setResume(String resume) {
        if (resume != null)
            _resume = resume.trim();
        else
            _resume = null;
    }

    /**
     * Follows the same trim-or-null rule as setHeader.
     */
    public void setFooter(String footer) {
        if (footer != null)
            _footer = footer.trim();
        else
            _footer = null;
    }

    /**
     * Convert Text to JSON object
     */
    public JSONObject toJSON() throws JSONException {
        JSONObject mJSON = new JSONObject();

        // Each null check leaves the key out entirely, so a reader sees a missing key rather than
        // a JSON null.
        if (_birth != null)
            mJSON.put("birth", _birth);

        if (_death != null)
            mJSON.put("death", _death);

        if (_title != null)
            mJSON.put("title", _title);

        if (_origin != null)
            mJSON.put("origin", _origin);

        if (_period != null)
            mJSON.put("period", _period);

        if (_lang != null)
            mJSON.put("lang", _lang);

        if (_translated != null)
            mJSON.put("translated", _translated);

        // The publish day is written under "publishDay", which is a different key from the "day"
        // that isLastTextUptodate compares with today.
        if (_publishDay != null)
            mJSON.put("publishDay", _publishDay);

        if (_author != null)
            mJSON.put("author", _author);

        if (_resume != null)
            mJSON.put("resume", _resume);

        if (_category != null)
            mJSON.put("category", _category);

        if (_subCategory != null)
            mJSON.put("subCategory", _subCategory);

        if (_justify != null)
            mJSON.put("justify", _justify);

        if (_header != null)
            mJSON.put("header", _header);

        if (_footer != null)
            mJSON.put("footer", _footer);

        if (_content != null)
            mJSON.put("content", _content);

        // Wrapping gives a result shaped like {"text": {...}}, with every field one level down.
        JSONObject mJSON2 = new JSONObject();
        mJSON2.put("text", mJSON);
        return mJSON2;
    }

    public String getAuthor() {
        return _author;
    }

    public String getBirth() {
        return _birth;
    }

    public String getCategory() {
        return _category;
    }

    public String getContent() {
        return _content;
    }

    public String getDeath() {
        return _death;
    }

    public String getFooter() {
        return _footer;
    }

    public String getHeader() {
        return _header;
    }

    public String getJustify() {
        return _justify;
    }

    public String getLang() {
        return _lang;
    }

    public String getOrigin() {
        return _origin;
    }

    public String getPeriod() {
        return _period;
    }

    public String getPublishDay() {
        return _publishDay;
    }

    public String getResume() {
        return _resume;
    }

    public String getSubCategory() {
        return _subCategory;
    }

    public String getTitle() {
        return _title;
    }

    public String getTranslated() {
        return _translated;
    }

    /**
     * Unlike header, resume and footer, this and the setters below keep leading and trailing
     * whitespace.
     */
    public void setAuthor(String author) {
        _author = author;
    }

    public void setBirth(String birth) {
        _birth = birth;
    }

    public void setCategory(String category) {
        _category = category;
    }

    /**
     * Content is stored untrimmed, so its spacing and line breaks reach the JSON unchanged.
     */
    public void setContent(String content) {
        _content = content;
    }

    public void setDeath(String death) {
        _death = death;
    }

    /**
     * The justification string is passed through to the JSON as given; this class reads nothing
     * from it.
     */
    public void setJustify(String justify) {
        _justify = justify;
    }

    public void setLang(String lang) {
        _lang = lang;
    }

    public void setOrigin(String origin) {
        _origin = origin;
    }

    public void setPeriod(String period) {
        _period = period;
    }

    public void setPublishDay(String day) {
        _publishDay = day;
    }

    public void setSubCategory(String subcat) {
        _subCategory = subcat;
    }

    public void setTitle(String title) {
        _title = title;
    }

    public void setTranslated(String translated) {
        _translated = translated;
    }
}
