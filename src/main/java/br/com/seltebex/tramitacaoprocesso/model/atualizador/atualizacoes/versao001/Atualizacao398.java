/*
 * Defines a database update step that changes nothing, because processar is overridden with an
 * empty body and so leaves the schema as it is.
 */
package br.com.seltebex.tramitacaoprocesso.model.atualizador.atualizacoes.versao001;

import br.com.seltebex.tramitacaoprocesso.model.atualizador.core.atualizacao.AtualizacaoDeBancoBase;

public class Atualizacao398 extends AtualizacaoDeBancoBase {

    public Atualizacao398(Double versaoDaAtualizacao) {
        super(versaoDaAtualizacao);
    }

    @Override
    public void processar() {
        // Nenhuma alteração de banco nesta versão.
    }
}
