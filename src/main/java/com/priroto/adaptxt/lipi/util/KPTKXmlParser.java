package com.priroto.adaptxt.lipi.util;

import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;

/**
 * The add-on list's XML parser: the platform's pull parser behind this class name.
 */
public class KPTKXmlParser implements XmlPullParser {

	private final XmlPullParser mParser = Xml.newPullParser();

	@Override
	public void setFeature(String s, boolean b) throws XmlPullParserException {
		mParser.setFeature(s, b);
	}

	@Override
	public boolean getFeature(String s) {
		return mParser.getFeature(s);
	}

	@Override
	public void setProperty(String s, Object o) throws XmlPullParserException {
		mParser.setProperty(s, o);
	}

	@Override
	public Object getProperty(String s) {
		return mParser.getProperty(s);
	}

	@Override
	public void setInput(Reader reader) throws XmlPullParserException {
		mParser.setInput(reader);
	}

	@Override
	public void setInput(InputStream in, String s) throws XmlPullParserException {
		mParser.setInput(in, s);
	}

	@Override
	public String getInputEncoding() {
		return mParser.getInputEncoding();
	}

	@Override
	public void defineEntityReplacementText(String s, String s2) throws XmlPullParserException {
		mParser.defineEntityReplacementText(s, s2);
	}

	@Override
	public int getNamespaceCount(int i) throws XmlPullParserException {
		return mParser.getNamespaceCount(i);
	}

	@Override
	public String getNamespacePrefix(int i) throws XmlPullParserException {
		return mParser.getNamespacePrefix(i);
	}

	@Override
	public String getNamespaceUri(int i) throws XmlPullParserException {
		return mParser.getNamespaceUri(i);
	}

	@Override
	public String getNamespace(String s) {
		return mParser.getNamespace(s);
	}

	@Override
	public int getDepth() {
		return mParser.getDepth();
	}

	@Override
	public String getPositionDescription() {
		return mParser.getPositionDescription();
	}

	@Override
	public int getLineNumber() {
		return mParser.getLineNumber();
	}

	@Override
	public int getColumnNumber() {
		return mParser.getColumnNumber();
	}

	@Override
	public boolean isWhitespace() throws XmlPullParserException {
		return mParser.isWhitespace();
	}

	@Override
	public String getText() {
		return mParser.getText();
	}

	@Override
	public char[] getTextCharacters(int[] holder) {
		return mParser.getTextCharacters(holder);
	}

	@Override
	public String getNamespace() {
		return mParser.getNamespace();
	}

	@Override
	public String getName() {
		return mParser.getName();
	}

	@Override
	public String getPrefix() {
		return mParser.getPrefix();
	}

	@Override
	public boolean isEmptyElementTag() throws XmlPullParserException {
		return mParser.isEmptyElementTag();
	}

	@Override
	public int getAttributeCount() {
		return mParser.getAttributeCount();
	}

	@Override
	public String getAttributeNamespace(int i) {
		return mParser.getAttributeNamespace(i);
	}

	@Override
	public String getAttributeName(int i) {
		return mParser.getAttributeName(i);
	}

	@Override
	public String getAttributePrefix(int i) {
		return mParser.getAttributePrefix(i);
	}

	@Override
	public String getAttributeType(int i) {
		return mParser.getAttributeType(i);
	}

	@Override
	public boolean isAttributeDefault(int i) {
		return mParser.isAttributeDefault(i);
	}

	@Override
	public String getAttributeValue(int i) {
		return mParser.getAttributeValue(i);
	}

	@Override
	public String getAttributeValue(String s, String s2) {
		return mParser.getAttributeValue(s, s2);
	}

	@Override
	public int getEventType() throws XmlPullParserException {
		return mParser.getEventType();
	}

	@Override
	public int next() throws XmlPullParserException, IOException {
		return mParser.next();
	}

	@Override
	public int nextToken() throws XmlPullParserException, IOException {
		return mParser.nextToken();
	}

	@Override
	public void require(int i, String s, String s2) throws XmlPullParserException, IOException {
		mParser.require(i, s, s2);
	}

	@Override
	public String nextText() throws XmlPullParserException, IOException {
		return mParser.nextText();
	}

	@Override
	public int nextTag() throws XmlPullParserException, IOException {
		return mParser.nextTag();
	}
}
