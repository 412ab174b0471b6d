/*
 * Lists every placeholder that an email template can contain, each with a display name, a
 * description and the literal tag text. getOpcoes turns the list into select options in
 * declaration order.
 */
package br.com.seltebex.tramitacaoprocesso.controller.configuracao.email;

import br.com.seltebex.utils.front.OpcaoParaSelect;

import java.util.ArrayList;
import java.util.List;

public enum TagsEmail {

    /**
     * Each tag is the text to replace, and its value comes from the matching field of
     * ParametrosEmail.
     */
    NMSOLICITANTE("Requerente", "Nome do requerente que solicitou a abertura do processo", "#NMSOLICITANTE"),
    NRPROCESSO("Protocolo", "Número do processo gerado/abertura de processos", "#NRPROCESSO"),
    PROTOCOLOS("Protocolos", "Número do processo gerado/abertura de processos", "#PROTOCOLOS"),
    EXERCICIO("Exercício", "Ano exercício do processos", "#EXERCICIO"),
    ASSUNTO("Assunto", "Tipo do assunto do processo", "#ASSUNTO"),
    DSPROCESSO("Descrição", "Descrição inserida no processo", "#DSPROCESSO"),
    DATAABERTURA("Data da abertura", "Data da abertura do processo", "#DATAABERTURA"),
    NRDOCUMENTO("CPF / CNPJ do requerente", "Documento do requerente", "#NRDOCUMENTO"),
    MOTIVO("Motivo do cancelamento", "Liberação de processo web / quando é rejeitado o processo", "#MOTIVO"),
    DATAFINALIZACAO("Data da finalização", "Data em que o processo foi concluído na tramitação", "#DATAFINALIZACAO"),
    DATAPREVISAO("Data da previsão", "Data prevista do processo / definido quando é inserido tempo maximo e mínino", "#DATAPREVISAO"),
    DTOCORRENCIA("Data da ocorrência", "Data que foi realizado a tramitação", "#DTOCORRENCIA"),
    NMETAPA("Etapa", "Etapa do processo", "#NMETAPA"),
    TIPOPROCESSO("Tipo de processo", "Nome do tipo de processo", "#TIPOPROCESSO"),
    DESCRICAOTRAMITACAO("Parecer", "Descrição do que foi inserido na tramitação do processo", "#DESCRICAOTRAMITACAO"),
    URL("url", "Link de acesso", "#URL"),
    /**
     * The tag text here, "#PRAZOREQUERENTE", does not match the constant name, so code that
     * searches templates must use getTag and not name().
     */
    PRAZO_RESPOSTA_REQUERENTE("prazoRequerente", "Prazo em dias para resposta do requerente externo.", "#PRAZOREQUERENTE");

    private final String nome;
    private final String descricao;
    private final String tag;

    TagsEmail(String nome, String descricao, String tag) {
        this.nome = nome;
        this.descricao = descricao;
        this.tag = tag;
    }

    /**
     * The order is the constant's ordinal, so inserting or moving a constant changes the order of
     * every constant declared after it.
     */
    public int getOrdem() {
        return this.ordinal();
    }

    public String getNome() {
        return nome;
    }

    public String getDescricao() {
        return descricao;
    }

    public String getTag() {
        return tag;
    }

    /**
     * Builds one option per constant in declaration order, pairing each tag with its display name,
     * and the list is new on every call.
     */
    public static List<OpcaoParaSelect> getOpcoes() {
        final List<OpcaoParaSelect> opcoes = new ArrayList<>();
        for (TagsEmail opcao : TagsEmail.values()) {
            opcoes.add(new OpcaoParaSelect(opcao.getTag(), opcao.getNome()));
        }
        return opcoes;
    }

}
