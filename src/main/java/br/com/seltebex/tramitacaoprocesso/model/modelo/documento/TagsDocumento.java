/*
 * Lists the placeholders that can appear in a document template, each with a user-facing label, a
 * tag and a tagNormal. getOpcoes offers the tags as select values, so unlike the other option
 * enums, the chosen value is the tag text rather than the constant name.
 */
package br.com.seltebex.tramitacaoprocesso.model.modelo.documento;

import br.com.seltebex.utils.front.OpcaoParaSelect;

import java.util.ArrayList;
import java.util.List;

public enum TagsDocumento {

    /**
     * The only constant whose tag and tagNormal differ: #NRPROCESSO versus #PROCESSO. Every other
     * constant repeats the same string.
     */
    NUMERO_PROCESSO("Número do processo", "#NRPROCESSO", "#PROCESSO"),
    DESCRICAO_PROCESSO("Descrição do processo", "#DSPROCESSO", "#DSPROCESSO"),
    TIPO_PROCESSO("Tipo do processo", "#TIPOPROCESSO", "#TIPOPROCESSO"),
    DATA_INICIO("Data da abertura", "#DATAABERTURA", "#DATAABERTURA"),
    DATA_PREVISAO_FINAL("Data previsão final", "#DATAPREVISAOFINAL", "#DATAPREVISAOFINAL"),
    DESCRICAO_OCORRENCIA("Descrição da ocorrência", "#DESCRICAOTRAMITACAO", "#DESCRICAOTRAMITACAO"),
    DATA_OCORRENCIA("Data da ocorrência", "#DTOCORRENCIA", "#DTOCORRENCIA"),
    DATA_PREVISAO_OCORRENCIA("Data da previsão da ocorrência", "#DATAPREVISAOOCORRENCIA", "#DATAPREVISAOOCORRENCIA"),
    REQUERENTE("Requerente", "#NMSOLICITANTE", "#NMSOLICITANTE"),
    ETAPA_PROCESSO("Etapa do processo", "#NMETAPA", "#NMETAPA"),
    DATA_HORA_ATUAL("Data e hora atual", "#DATAHORAATUAL", "#DATAHORAATUAL"),
    OPERADOR_LOGADO("Operador emissor", "#OPERADOREMISSOR", "#OPERADOREMISSOR"),
    NOME_CONTATO("Nome do contato", "#NOMECONTATO", "#NOMECONTATO"),
    EMAIL_CONTATO("E-mail de contato", "#EMAILCONTATO", "#EMAILCONTATO"),
    CELULAR_CONTATO("Celular do contato", "#CELCONTATO", "#CELCONTATO"),
    ENTIDADE("Entidade", "#ENTIDADE", "#ENTIDADE"),
    RESPONSAVEL_LOCAL("Responsável do local", "#RESPONSAVELLOCAL", "#RESPONSAVELLOCAL"),
    CELULAR_REQUERENTE("Celular do requerente", "#CELREQ", "#CELREQ"),
    CPF_CNPJ_REQUERENTE("CPF/CNPJ do requerente", "#NRDOCUMENTO", "#NRDOCUMENTO");

    private final String descricao;
    /**
     * Placeholder text with its leading '#'. getOpcoes exposes it as the option value.
     */
    private final String tag;
    private final String tagNormal;

    TagsDocumento(String descricao, String tag, String tagNormal) {
        this.descricao = descricao;
        this.tag = tag;
        this.tagNormal = tagNormal;
    }

    /**
     * Declaration index, from NUMERO_PROCESSO at 0 to CPF_CNPJ_REQUERENTE at 18.
     */
    public int getOrdem() {
        return ordinal();
    }

    public String getDescricao() {
        return descricao;
    }

    public String getTag() {
        return tag;
    }

    public String getTagNormal(){
        return tagNormal;
    }
    /**
     * Builds one option per constant in declaration order, with the tag as the value and the
     * description as the label.
     */
    public static List<OpcaoParaSelect> getOpcoes() {
        List<OpcaoParaSelect> opcoes = new ArrayList<>();
        for (TagsDocumento opcao : TagsDocumento.values()) {
            opcoes.add(new OpcaoParaSelect(opcao.getTag(), opcao.getDescricao()));
        }
        return opcoes;
    }
}
