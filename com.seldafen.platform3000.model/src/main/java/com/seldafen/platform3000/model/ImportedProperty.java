package com.seldafen.platform3000.model;

/**
 * Oferta pobrana z zewnętrznego źródła (banku ofert), jeszcze nie zapisana jako oferta agencji.
 * Tożsamość wyznacza trójka: źródło, login agencji źródłowej i oryginalny identyfikator, bo
 * identyfikatory różnych źródeł mogą się powtarzać.
 */
public class ImportedProperty extends Property {
	private static final long serialVersionUID = 1L;

	public ImportedProperty(int id) {
		super(id);
	}

	private static boolean same(String a, String b) {
		return a == null ? b == null : a.equals(b);
	}

	private boolean isKeyless() {
		return getOfferSource() == null && getSourceAgencyLogin() == null && getOryginalId() == null;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) return true;
		if (!(obj instanceof ImportedProperty)) return false;
		ImportedProperty other = (ImportedProperty) obj;
		if (isKeyless() && other.isKeyless()) {
			return super.equals(obj);
		}
		return same(getOfferSource(), other.getOfferSource())
				&& same(getSourceAgencyLogin(), other.getSourceAgencyLogin())
				&& same(getOryginalId(), other.getOryginalId());
	}

	@Override
	public int hashCode() {
		if (isKeyless()) {
			return super.hashCode();
		}
		int h = getOfferSource() == null ? 0 : getOfferSource().hashCode();
		h = h * 31 + (getSourceAgencyLogin() == null ? 0 : getSourceAgencyLogin().hashCode());
		return h * 31 + (getOryginalId() == null ? 0 : getOryginalId().hashCode());
	}
}
