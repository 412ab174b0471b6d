/*
 * Inserts one help-text row into DOCUMENTACAO, with a fixed id, a title and a body, as a single
 * INSERT statement run through the executor.
 */
package br.com.seltebex.tramitacaoprocesso.model.atualizador.atualizacoes.versao001;

import br.com.seltebex.tramitacaoprocesso.model.atualizador.core.atualizacao.AtualizacaoDeBancoBase;

public class Atualizacao268  extends AtualizacaoDeBancoBase {

    public Atualizacao268(final Double versaoDaAtualizacao) {
        super(versaoDaAtualizacao);
    }

    @Override
    public void processar() {
        final StringBuilder sql = new StringBuilder();

        sql.append(" INSERT INTO DOCUMENTACAO (IDDOCUMENTACAO, TITULO, CORPO) VALUES ( ");
        // This fixed id is the key that Atualizacao271 uses in its WHERE clause to replace this
        // row's body, so the two literals must stay equal.
        sql.append(" 'cc0ce519-d725-430f-ad56-ea551fc38d6c', ");
        sql.append(" 'Tipos e Fluxos dos processos - Listagem', ");
        // The whole body is one single-quoted SQL literal. The Java \n escapes put real line
        // breaks into the stored text, and a single quote inside the text would end the literal
        // early.
        sql.append(" 'Tipos e Fluxos - ????."
                + "\n\n"
                + "Grupo de processo WEB - Nesta opcao sera possivel cadastrar os grupos de processo WEB, para que na tela de processo WEB os processo sejam divididos por grupos onde o requerente vai poder selecionar um grupo e dentro deste vai apresentar somente os processos referente a esse assunto."
                + "\n"
                + "Para visualizar todos os processos vinculados a um grupo acesse o menu: Processos > Tipo e fluxo do processo > Grupo de processo WEB.' ");
        sql.append(" ); ");

        executor.executar(sql);
    }
}
