/*
 * Replaces the body of the DOCUMENTACAO row inserted by Atualizacao268 with a longer help text.
 * The row is matched by the same fixed id, and the change is one UPDATE run by the executor.
 */
package br.com.seltebex.tramitacaoprocesso.model.atualizador.atualizacoes.versao001;

import br.com.seltebex.tramitacaoprocesso.model.atualizador.core.atualizacao.AtualizacaoDeBancoBase;

public class Atualizacao271 extends AtualizacaoDeBancoBase {

    public Atualizacao271(final Double versaoDaAtualizacao) {
        super(versaoDaAtualizacao);
    }

    @Override
    public void processar() {
        final StringBuilder sql = new StringBuilder();

        // The text covers the two tabs, Tipos e Fluxos and Grupo de processo WEB, then the menu
        // path and the favourites star. Paragraphs are split by \n\n and lines inside a paragraph
        // by \n, and both are stored literally in the body. Unlike the inserted text, this one has
        // accented letters and curly quotes, so the database encoding must accept them; a straight
        // single quote inside would end the literal. If no row has this id, the UPDATE matches
        // zero rows and inserts nothing.
        sql.append(" UPDATE DOCUMENTACAO SET CORPO = 'Nesta tela, será possível criar Tipo e Fluxos de processos e Grupo de processo WEB."
                + "\n\n"
                + "Na aba “Tipos e Fluxos” - Nessa opção é possível realizar a configuração das características e roteiros dos processos. Ao clicar em “Novo” é possível criar um tipo de processo, incluir as configurações gerais deste tipo de processo, se será um processo que será liberado para abertura no site da Entidade ou não, as instruções gerais, definir as fases, as possíveis etapas deste processo, por onde será possível tramitar este processo, assim como visualizar o fluxo do processo que foi criado."
                + "\n"
                + "É possível pesquisar pelo código, tipo de processo e se o mesmo está ativo sim ou não. Possui o ícone para a edição e para copiar o tipo e fluxo do processo."
                + "\n\n"
                + "Na aba “Grupo de processo WEB” - Nesta opção será possível cadastrar os grupos de processo WEB, para que na tela de processo WEB os processo sejam divididos por grupos onde o requerente vai poder selecionar um grupo e dentro deste vai apresentar somente os processos referente a esse assunto."
                + "\n"
                + "É possível pesquisar pelo código e nome, possui os ícones para a mostrar/ocultar o grupo de processo web, de edição e para deletar."
                + "\n\n"
                + "Para visualizar todos os processos vinculados a um grupo acesse o menu: Processos > Tipo e fluxo do processo > Grupo de processo WEB."
                + "\n\n"
                + "Para tornar o menu favorito, basta clicar no ícone da estrela, também localizado no canto superior esquerdo da tela. Concluída a ação, o menu aparecerá no ícone de favoritos localizado no canto superior direito próximo a informação do usuário logado.'"
                + " WHERE IDDOCUMENTACAO = 'cc0ce519-d725-430f-ad56-ea551fc38d6c'; ");

        executor.executar(sql);
    }
}
