/*
 * Parses an XML string into a DOM Document and passes it to a subclass's handler, whose return
 * value becomes the result. The type given to the constructor is forwarded to LetvBaseParser, with
 * 0 used when none is given. Parser setup, XML and I/O errors are printed and turned into a null
 * result.
 */
package com.letv.component.core.http.parse;

import com.letv.component.core.http.exception.ParseException;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.StringReader;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * <p>
 * Description: Dom 格式解析实现
 * </p>
 */

public abstract class LetvDomParser extends LetvBaseParser {

	/**
	 * 用于请求和解析模块配合定义
	 */
	public LetvDomParser() {
		super(0);
	}

	/**
	 * 用于请求和解析模块配合定义
	 * 
	 * @param type
	 *            定义类型
	 */
	public LetvDomParser(int type) {
		super(type);
	}

	/**
	 * 构建解析对象,实现解析
	 * 
	 * @param streamdata
	 *            数据
	 * @return 解析结果,出错时为 null
	 * @throws ParseException
	 */

	public Object parse(String streamdata) throws ParseException {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		DocumentBuilder builder;
		ByteArrayInputStream resultis = null;
		try {
			builder = factory.newDocumentBuilder();
			// 外部实体一律解析为空内容,不加载外部资源
			builder.setEntityResolver(new EntityResolver() {
				@Override
				public InputSource resolveEntity(String publicId, String systemId) {
					return new InputSource(new StringReader(""));
				}
			});
			// A null streamdata throws NullPointerException here, which is not caught; the string
			// is encoded with the default charset.
			resultis = new ByteArrayInputStream(streamdata.getBytes());
			Document document = builder.parse(resultis);
			return handler(document);
		} catch (ParserConfigurationException e) {
			e.printStackTrace();

		} catch (SAXException e) {
			e.printStackTrace();

		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// The stream is closed on every path, including after handler returns normally.
			if (resultis != null) {
				try {
					resultis.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return null;
	}

	/**
	 * 解析 Document
	 * 
	 * @param document
	 * @return 解析结果
	 */
	public abstract Object handler(Document document);

}
