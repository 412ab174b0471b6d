/*
 * Lists the person types with display labels and classifies a document by its length: 11
 * characters for FISICA and 14 for JURIDICA. getOpcoes builds select options from these types and
 * leaves out NAO_ENUMERADO.
 */
package br.com.seltebex.tramitacaoprocesso.model.pessoa;

import br.com.seltebex.utils.front.OpcaoParaSelect;

import java.util.ArrayList;
import java.util.List;

public enum TipoPessoa {

  /** Usado quando o tipo ainda não foi informado ou nem deverá considerado para regras/filtros */
  NAO_ENUMERADO(""),
  
  FISICA("Fisíca"),
  JURIDICA("Jurídica");
  
  public static final int TAMANHO_DOC_PF = 11;
  public static final int TAMANHO_DOC_PJ = 14;
  
  private final String descricao;

  TipoPessoa(String descricao) {
    this.descricao = descricao;
  }

  /**
   * Returns the ordinal, so reordering the constants changes this value.
   */
  public int getOrdem() {
    return this.ordinal();
  }

  public String getDescricao() {
    return descricao;
  }

  public static List<OpcaoParaSelect> getOpcoes() {
    final List<OpcaoParaSelect> opcoes = new ArrayList<>();

    for (final TipoPessoa opcao : TipoPessoa.values()) {
      if(opcao.equals(NAO_ENUMERADO)) continue;
      opcoes.add(new OpcaoParaSelect(opcao.name(), opcao.getDescricao()));
    }

    return opcoes;
  }
  
  /**
   * Either test alone is enough, so a JURIDICA type with an 11-character document still returns
   * true. documento is read only when the type is not FISICA, and a null one then throws.
   */
  public static boolean ehPessoaFisica(TipoPessoa tipoTestado, String documento) {
    return TipoPessoa.FISICA.equals(tipoTestado)
        || documento.length() == TAMANHO_DOC_PF;
  }

  public static boolean ehPessoaJuridica(TipoPessoa tipoTestado, String documento) {
    return TipoPessoa.JURIDICA.equals(tipoTestado)
        || documento.length() == TAMANHO_DOC_PJ;
  }

  /**
   * NAO_ENUMERADO maps to null, and a null tipo throws NullPointerException from the switch.
   */
  public static TipoPessoa get(final TipoPessoa tipo) {
    return switch (tipo) {
      case FISICA -> TipoPessoa.FISICA;
      case JURIDICA -> TipoPessoa.JURIDICA;
      default -> null;
    };
  }

  /**
   * Uses the length of the string as given: 11 gives FISICA, 14 gives JURIDICA, and any other
   * length, including 0, gives NAO_ENUMERADO.
   */
  public static TipoPessoa getPorDocumento(String cpfCnpj) {
    return switch(cpfCnpj.length()) {
      case TAMANHO_DOC_PF -> TipoPessoa.FISICA;
      case TAMANHO_DOC_PJ -> TipoPessoa.JURIDICA;
      default -> TipoPessoa.NAO_ENUMERADO;
    };
  }
}
