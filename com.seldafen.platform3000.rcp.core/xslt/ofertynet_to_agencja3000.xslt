<?xml version="1.0" encoding="UTF-8"?>
<!--
  Oferty.net XML (xml-download.php?a3k=1 / a3k-import.php) -> platform5k document read by
  com.seldafen.platform3000.model.xml.OfferFileParser (FileTypeHelper.convertXML).

  The Oferty.net feed is requested in its Agencja3000 flavour (a3k=1), i.e. with the platform5k
  elements (agency, property with type/price/location/description/photos children, deleted); its
  exact schema is not known here. This sheet therefore normalises such a document so that the
  parser and the offer bank can use it:
  - the root is platform5k with source="oferty.net" (the parser takes the offer source of every
    property from it; OfertyNetPropertiesDAO looks offers up by that source), also when the feed
    wraps the offers in another root element;
  - every property gets a numeric id (the parser keeps only the digits of @id and fails without
    them): the position of the property in the document when @id has no digit;
  - every property gets an oryginalId (@number, else @id) and a sourceAgencyLogin (from the agency
    element it is in, else the document's first agency, else "oferty.net"), which the offer bank needs
    to find an offer again;
  - all other elements and attributes are copied unchanged (matching by local name, so a default
    namespace in the feed does not matter; the output has no namespace).
-->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">

	<xsl:output method="xml" encoding="UTF-8" indent="yes"/>
	<xsl:strip-space elements="*"/>

	<xsl:variable name="digits" select="'0123456789'"/>
	<xsl:variable name="agencyLogin"
		select="(//*[local-name()='agency'][normalize-space(@login) != ''])[1]/@login"/>

	<!-- a platform5k document: copied, with the Oferty.net source -->
	<xsl:template match="/*[local-name()='platform5k']">
		<platform5k>
			<xsl:apply-templates select="@*[local-name() != 'source']"/>
			<xsl:attribute name="source">oferty.net</xsl:attribute>
			<xsl:apply-templates select="node()"/>
		</platform5k>
	</xsl:template>

	<!-- any other root: the agency, deleted and property elements it contains, under platform5k -->
	<xsl:template match="/*[local-name() != 'platform5k']">
		<platform5k source="oferty.net">
			<xsl:apply-templates select="(.//*[local-name()='agency'][not(ancestor::*[local-name()='property'])])[1]"/>
			<xsl:apply-templates select=".//*[local-name()='deleted'][not(ancestor::*[local-name()='deleted'])]"/>
			<xsl:apply-templates select=".//*[local-name()='property'][not(ancestor::*[local-name()='property'])][not(ancestor::*[local-name()='deleted'])]"/>
		</platform5k>
	</xsl:template>

	<xsl:template match="*[local-name()='property']">
		<property>
			<xsl:apply-templates select="@*"/>
			<xsl:if test="string-length(translate(@id, translate(@id, $digits, ''), '')) = 0">
				<xsl:attribute name="id">
					<xsl:number level="any" count="*[local-name()='property']"/>
				</xsl:attribute>
			</xsl:if>
			<xsl:if test="normalize-space(@oryginalId) = ''">
				<xsl:attribute name="oryginalId">
					<xsl:choose>
						<xsl:when test="normalize-space(@number) != ''"><xsl:value-of select="normalize-space(@number)"/></xsl:when>
						<xsl:when test="normalize-space(@id) != ''"><xsl:value-of select="normalize-space(@id)"/></xsl:when>
						<xsl:otherwise><xsl:number level="any" count="*[local-name()='property']"/></xsl:otherwise>
					</xsl:choose>
				</xsl:attribute>
			</xsl:if>
			<xsl:if test="normalize-space(@sourceAgencyLogin) = ''">
				<xsl:attribute name="sourceAgencyLogin">
					<xsl:choose>
						<xsl:when test="ancestor::*[local-name()='agency'][normalize-space(@login) != '']"><xsl:value-of select="ancestor::*[local-name()='agency'][normalize-space(@login) != ''][1]/@login"/></xsl:when>
						<xsl:when test="$agencyLogin"><xsl:value-of select="$agencyLogin"/></xsl:when>
						<xsl:otherwise>oferty.net</xsl:otherwise>
					</xsl:choose>
				</xsl:attribute>
			</xsl:if>
			<xsl:apply-templates select="node()"/>
		</property>
	</xsl:template>

	<!-- everything else unchanged (elements without a namespace) -->
	<xsl:template match="*">
		<xsl:element name="{local-name()}">
			<xsl:apply-templates select="@*|node()"/>
		</xsl:element>
	</xsl:template>

	<xsl:template match="@*|text()|comment()|processing-instruction()">
		<xsl:copy/>
	</xsl:template>

</xsl:stylesheet>
