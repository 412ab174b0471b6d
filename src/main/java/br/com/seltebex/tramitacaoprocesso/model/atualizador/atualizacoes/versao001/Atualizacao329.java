/*
 * Inserts one help text into DOCUMENTACAO under a fixed IDDOCUMENTACAO. The text describes the
 * screen that sets the next process number.
 */
package br.com.seltebex.tramitacaoprocesso.model.atualizador.atualizacoes.versao001;

import br.com.seltebex.tramitacaoprocesso.model.atualizador.core.atualizacao.AtualizacaoDeBancoBase;

public class Atualizacao329 extends AtualizacaoDeBancoBase {

    public Atualizacao329(Double versaoDaAtualizacao) {
        super(versaoDaAtualizacao);
    }

    @Override
    public void processar() {
        StringBuilder sql = new StringBuilder();

        sql.append(" INSERT INTO DOCUMENTACAO (IDDOCUMENTACAO, TITULO, CORPO) VALUES ( ");
        sql.append(" '88e2b685-aef3-459b-b343-9111fd554aeb', ");
        sql.append(" 'Configuração da sequência do número de processos', ");
        // The Java \n escapes put real line breaks into the SQL literal, and the \" escapes become
        // plain double quotes inside it. An apostrophe added to this text would end the literal
        // early unless it is doubled.
        sql.append(" 'Sequência do número de processos.\n\nNesta tela, será possível alterar a sequência do número de processos. "+
                "Basta inserir o número que desejar, dessa forma o número do próximo processo será o que foi inserido. "+
                "Ao clicar no botão \"gravar\" será realizada a alteração.\n "+
                 "Contudo não será possível inserir um número igual ou inferior ao que consta como sugestão na tela.' ");

        // Closes the VALUES list opened on the first append, after the three values for
        // IDDOCUMENTACAO, TITULO and CORPO.
        sql.append(" ); ");

        executor.executar(sql);
    }
}
