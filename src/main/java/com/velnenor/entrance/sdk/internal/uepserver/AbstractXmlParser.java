/*
 * Walks an XML string with a namespace-aware pull parser and hands each start tag and each text
 * event to a subclass, which fills a context object created at the start of the parse. While
 * walking, it keeps the current element path as a slash-separated string, so subclasses can test
 * where they are with isInPath. The first parse consumes the pull parser, so a later call finds
 * the document already at its end and returns an empty context.
 */
package com.velnenor.entrance.sdk.internal.uepserver;

import android.util.Log;

import java.io.IOException;
import java.io.StringReader;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public abstract class AbstractXmlParser<T> {
  private static final String LOG_TAG = AbstractXmlParser.class.getSimpleName();
  final XmlPullParser xpp;

  private String mPath = "";

  public AbstractXmlParser(String xmlDoc) throws XmlPullParserException {
    XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
    factory.setNamespaceAware(true);
    xpp = factory.newPullParser();
    xpp.setInput(new StringReader(xmlDoc));
  }

  protected T parse() {
    T context = createContext();
    int eventType;
    // A parse error stops the walk silently, and an I/O error is logged. In both cases the partly
    // filled context is still returned.
    try {
      eventType = xpp.getEventType();
      while (eventType != XmlPullParser.END_DOCUMENT) {
        if (eventType == XmlPullParser.START_TAG) {
          // The path is extended before processTag, so the tag being opened is already the last
          // path segment when the subclass checks it.
          push(xpp.getName());
          processTag(context);
        } else if (eventType == XmlPullParser.END_TAG) {
          pop(xpp.getName());
        } else if (eventType == XmlPullParser.TEXT) {
          processText(context);
        }
          eventType = xpp.next();
      }
    } catch (XmlPullParserException e) {
    } catch (IOException e) {
      Log.e(LOG_TAG, "Problem parsing release notes", e);
    }
    return context;
  }

  private void push(String tag) {
    mPath += "/" + tag;
  }

  private void pop(String tag) {
    // Example: with path "/a/b" and end tag b, lastIndexOf gives 3, and substring(0, 2) leaves
    // "/a", which also drops the slash. If the path does not end with the tag, it is left
    // unchanged.
    if (mPath.endsWith(tag)) {
      mPath = mPath.substring(0, mPath.lastIndexOf(tag) - 1);
    }
  }

  protected boolean isInPath(String path) {
    // A suffix test on the current path, so a pattern without a leading slash matches at any
    // depth.
    return mPath.endsWith(path);
  }

  protected String getAttribute(String attrName) {
    // Returns the value of the first attribute whose name equals attrName, or null if none
    // matches.
    for (int i = 0; i < xpp.getAttributeCount(); i++) {
      if (attrName.equals(xpp.getAttributeName(i))) {
        return xpp.getAttributeValue(i);
      }
    }
    return null;
  }

  abstract void processText(T context);

  abstract void processTag(T context);

  abstract T createContext();


}
