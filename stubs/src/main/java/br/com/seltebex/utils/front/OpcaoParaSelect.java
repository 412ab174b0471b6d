/*
 * Working replacement of the maker's library class br.com.seltebex.utils.front.OpcaoParaSelect (not
 * available), written from its callers: one option of a select box, a value and its text, sent to
 * the front end as JSON {"valor": "...", "texto": "..."}. The value is kept as text, as the callers
 * compare it (LocalTramitacaoControlador compares getValor() with a code's toString()).
 */
package br.com.seltebex.utils.front;

public class OpcaoParaSelect {

	private String valor;
	private String texto;

	/** Value of any kind (String, Integer, UUID) with its text; callers also pass a null text. */
	public OpcaoParaSelect(Object valor, String texto) {
		this.valor = valor == null ? null : valor.toString();
		this.texto = texto;
	}

	/** A number used as both value and text (a version listed as "3"). */
	public OpcaoParaSelect(Integer valor, Integer texto) {
		this(valor, texto == null ? null : texto.toString());
	}

	public String getValor() {
		return valor;
	}

	public String getTexto() {
		return texto;
	}
}
