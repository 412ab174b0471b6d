package br.com.seltebex.tramitacaoprocesso.controller.processo;

import br.com.seltebex.autorizacao.util.constantes.UsuariosHardcode;
import br.com.seltebex.dao.Conexao;
import br.com.seltebex.tramitacaoprocesso.controller.comum.ComumControlador;
import br.com.seltebex.tramitacaoprocesso.controller.comum.DuracaoControlador;
import br.com.seltebex.tramitacaoprocesso.controller.conta.ContaControlador;
import br.com.seltebex.tramitacaoprocesso.controller.log.LogControlador;
import br.com.seltebex.tramitacaoprocesso.controller.log.LogProcessoAcoes;
import br.com.seltebex.tramitacaoprocesso.controller.permissao.PermissaoControlador;
import br.com.seltebex.tramitacaoprocesso.controller.pessoa.PessoaControlador;
import br.com.seltebex.tramitacaoprocesso.controller.pessoa.PessoaUsuarioControlador;
import br.com.seltebex.tramitacaoprocesso.controller.pessoa.PessoaVO;
import br.com.seltebex.tramitacaoprocesso.model.artigodecretoassinatura.ArtigoDecretoAssinaturaDAO;
import br.com.seltebex.tramitacaoprocesso.model.artigodecretoassinatura.ArtigoDecretoAssinaturaModel;
import br.com.seltebex.tramitacaoprocesso.model.comum.NivelDeAutoridadePapel;
import br.com.seltebex.tramitacaoprocesso.model.comum.SimNao;
import br.com.seltebex.tramitacaoprocesso.model.comum.compartilhamento.TabelasCompartilhadas;
import br.com.seltebex.tramitacaoprocesso.model.local.tramitacao.LocalTramitacaoModel;
import br.com.seltebex.tramitacaoprocesso.model.parametro.ParametroDAO;
import br.com.seltebex.tramitacaoprocesso.model.parametro.ParametroModel;
import br.com.seltebex.tramitacaoprocesso.model.pessoa.PessoaScpModel;
import br.com.seltebex.tramitacaoprocesso.model.processo.ProcessoDAO;
import br.com.seltebex.tramitacaoprocesso.model.processo.ProcessoModel;
import br.com.seltebex.tramitacaoprocesso.model.processo.ProcessoOcorrenciaModel;
import br.com.seltebex.tramitacaoprocesso.model.processo.ProcessoRequerenteDAO;
import br.com.seltebex.tramitacaoprocesso.model.processo.ProcessoRequerenteModel;
import br.com.seltebex.tramitacaoprocesso.model.processo.SituacaoProcesso;
import br.com.seltebex.tramitacaoprocesso.model.processo.tipo.fluxo.EtapaProcessoModel;
import br.com.seltebex.tramitacaoprocesso.model.processo.tipo.fluxo.TipoCaracteristica;
import br.com.seltebex.tramitacaoprocesso.view.infra.TramitacaoProcessoSessaoJwt;
import br.com.seltebex.utils.dao.interfaces.UsuarioLogado;
import br.com.seltebex.utils.front.mensagem.EsMensagens;
import br.com.seltebex.utils.ordenacao.Ordenador;
import br.com.seltebex.utils.tratamento.TrataData;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import jakarta.servlet.http.HttpServletRequest;
import java.sql.Timestamp;
import java.time.Duration;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.springframework.stereotype.Component;

@Component
public class ProcessoControlador {
    private TramitacaoProcessoSessaoJwt sessaoJwt;
    
    private ProcessoListagemVO createProcessoListagemVO(ProcessoModel processo, PessoaVO pessoaLogada)  {
        // Each listing item opens its own connection for its two lookups.
        try (Conexao conexao = new Conexao(sessaoJwt)) {
            ProcessoOcorrenciaModel ocorrenciaAtual = new ProcessoDAO(conexao).buscarOcorrenciaVigentePorIdProcesso(processo.getIdProcesso());
            ProcessoRequerenteModel requerentePrincipal = new ProcessoRequerenteDAO(conexao).buscarProcessoRequerentePrincipalPorIdProcesso(processo.getIdProcesso());
            
            Boolean possuiPendencia = false;
            PessoaScpModel pessoaScp = new PessoaScpModel();
            // Without a stage, a vigente occurrence or its author, pessoaScp keeps no name and
            // there is no pendência.
            if (processo.getEtapaProcesso() != null && ocorrenciaAtual != null && ocorrenciaAtual.getAutor() != null) {
                PessoaScpModel autorOcorrencia = new PessoaControlador(sessaoJwt).buscarPessoaScpPorCodPessoa(ocorrenciaAtual.getAutor().getCodigo(), null);
            	
            	if (autorOcorrencia != null) {
            		pessoaScp.setNome(autorOcorrencia.getNome());
	            	//marca pendência quando o autor da ocorrência vigente é a pessoa logada
	            	if (autorOcorrencia.getCodPessoa().equals(pessoaLogada != null ? pessoaLogada.getCodigo() : null))
	            		possuiPendencia = true;
            	}
            }
            
            // Only the listing copy's name is replaced with the anonymous label.
            if (TipoCaracteristica.ANONIMO.equals(processo.getTipoProcesso().getTipoCaracteristica())) {        	
                requerentePrincipal.setNome(TipoCaracteristica.ANONIMO.getDescricao());
            }
            ProcessoListagemVO processoListagem = new ProcessoListagemVO(processo, requerentePrincipal, pessoaScp, ocorrenciaAtual);
    
            processoListagem.setPendencia(possuiPendencia);
            
            // Without a vigente occurrence, the last tramitação date and urgency stay unset.
            if (ocorrenciaAtual != null) {
                processoListagem.setDataUltimaTramitacao(ocorrenciaAtual.getDataCriacao());
                
                if (ocorrenciaAtual.getNivelUrgencia() != null)
                	processoListagem.setNivelUrgencia(ocorrenciaAtual.getNivelUrgencia().getDescricao());
            }
            
            return processoListagem;
        }
    }
    

    private List<UUID> getIdsLocalTramitacao(ProcessoVO processoRequest) {
    	List<UUID> idsLocalTramitacao = new ArrayList<>();
    	// The locais list takes precedence over the single idLocalTramitacao. When both are null,
    	// the result is an empty list.
    	if (processoRequest.getLocais() != null)
    		idsLocalTramitacao = processoRequest.getLocais();
    	else if (processoRequest.getIdLocalTramitacao() != null)
    		idsLocalTramitacao.add(processoRequest.getIdLocalTramitacao());
    	return idsLocalTramitacao;
    }
    
    public ProcessoFormulario carregarTelaInserindoLogAcesso(
    		UUID idProcesso, 
    		Integer codigo, 
    		Integer exercicio,
    		String cpfCnpj,
    		String email,
    		UUID idCliente,
    		HttpServletRequest request,
    		Boolean acessoExterno) {
    	ProcessoFormulario formulario = new ProcessoFormulario();
    	
    	// The empty form built above is replaced by the result of buscar.
    	formulario = buscar(idProcesso, codigo, exercicio, cpfCnpj, email, idCliente, request, acessoExterno);
    	
    	//insere log de exibicao do processo apenas se não houver erros
    	if (!formulario.getEsMensagens().contemErro()) {
    		new LogControlador(sessaoJwt).inserirLogProcesso(idProcesso, LogProcessoAcoes.EXIBICAO);
    	}
    	
    	//Preenche o código da pessoa usuário criador
    	new PessoaUsuarioControlador(sessaoJwt).adicionarCodigoPessoaUsuarioCriador(formulario, idCliente);    	
    	return formulario;
    }
    
    public ProcessoFormulario buscar(
    		UUID idProcesso, 
    		Integer codigo, 
    		Integer exercicio,
    		String cpfCnpj,
    		String email,
    		UUID idCliente, 
    		HttpServletRequest request,
    		Boolean acessoExterno) { 
        ProcessoFormulario formulario = new ProcessoFormulario();
        EsMensagens esMensagens = new EsMensagens();
        UUID idClienteProcesso = null;
        UUID idClienteParametro = null;
        UUID idUsuario = null;
        NivelDeAutoridadePapel papelUsuario = null;
        PessoaVO pessoa = null;
        UsuarioLogado usuarioConexao;
        // Without idCliente, the session user, its role and its person are used. With idCliente,
        // the integration user is used, and idUsuario, papelUsuario and pessoa stay null for all
        // the checks below.
        if (idCliente == null) {
        	usuarioConexao = sessaoJwt;
	        idClienteProcesso = new ComumControlador().idClienteTabelas(sessaoJwt,TabelasCompartilhadas.PROCESSO);
	        idClienteParametro = new ComumControlador().idClienteTabelas(sessaoJwt,TabelasCompartilhadas.PARAMETRO);
	        idUsuario = sessaoJwt.getIdUsuario();
	        papelUsuario = new PermissaoControlador(sessaoJwt).verificarNivelAutoridadeUsuario(request);
	        pessoa = new PessoaControlador(sessaoJwt).buscarPessoaPorCpf(sessaoJwt.getCpf(), null);
        } else {
        	usuarioConexao = UsuariosHardcode.USUARIO_WS_INTEGRACAO;
        	idClienteProcesso = new ComumControlador().idClienteTabelas(idCliente, TabelasCompartilhadas.PROCESSO); 
        	idClienteParametro = new ComumControlador().idClienteTabelas(idCliente, TabelasCompartilhadas.PARAMETRO);
        }        
        try (Conexao conexao = new Conexao(usuarioConexao)) {
        	ProcessoDAO processoDAO = new ProcessoDAO(conexao);
        	ParametroDAO parametroDAO = new ParametroDAO(conexao);
            ProcessoModel processo = new ProcessoModel();
        	
            if (idProcesso != null) {
	        	// A lookup by id applies no client, user, cpfCnpj or email filter. Only the client
	        	// check further down restricts it.
	        	processo = processoDAO.buscarProcessoPorIdProcesso(idProcesso);
            } else {        
                processo = new ProcessoDAO(conexao).buscarProcessoPorCodigoEExercicio(
                		codigo, 
                		exercicio,
                		idClienteProcesso,
                		idUsuario,
                		cpfCnpj,
                		email);
            }
            
            //Caso o processo não seja encontrado
            if( processo == null) {
            	esMensagens.adicionarNovoErro("Processo não encontrado.");
            	formulario.setEsMensagens(esMensagens);
            	return formulario;
            }
            
            //Validação: caso o processo não seja tramitado entre diferentes entidades e o cliente logado não seja o mesmo do processo
            if(processo.getTramitaEntreEntidades() != null && !processo.getTramitaEntreEntidades() && !processo.getIdCliente().equals(idClienteProcesso)) {
            	// Uses the same message as a missing process, so callers cannot tell the two cases
            	// apart.
            	esMensagens.adicionarNovoErro("Processo não encontrado.");
            	formulario.setEsMensagens(esMensagens);
            	return formulario;
            }
            
            //Validação: o processo ainda está aguardando para ser liberado
            if(SituacaoProcesso.AGUARDANDO_LIBERACAO.equals(processo.getSituacao())) {
                 esMensagens.adicionarNovoErro("O processo ainda está aguardando para ser liberado. Tente novamente mais tarde.");
                 formulario.setEsMensagens(esMensagens);
                 return formulario;
            }
            
            List<ProcessoRequerenteModel> requerentesProcesso = processo.getRequerentes();
            ProcessoRequerenteModel requerentePrincipalTeste = requerentesProcesso.stream().filter(r -> r.getPrincipal() == SimNao.S).findFirst().orElse(null);
            
            br.com.seltebex.tramitacaoprocesso.controller.processo.consulta.ConsultaProcessoVO retorno = new br.com.seltebex.tramitacaoprocesso.controller.processo.consulta.ConsultaProcessoVO(processo, requerentePrincipalTeste, null);      
            
            List<ProcessoOcorrenciaModel> ocorrenciasProcesso = processo.getOcorrencias();
            
            // Takes the first occurrence marked vigente. If none is marked, urgency stays unset
            // and ocorrenciaExtraVigente is false.
            ProcessoOcorrenciaModel ocorrencia = ocorrenciasProcesso.stream().filter(ProcessoOcorrenciaModel::getVigente).findFirst().orElse(null);
            // Gives 0 when the process has no occurrences.
            Integer codigoUltimaOcorrencia = ocorrenciasProcesso.stream().map(ProcessoOcorrenciaModel::getCodigo).max(Integer::compareTo).orElse(0);
       
            if(ocorrencia != null && ocorrencia.getNivelUrgencia() != null) {
                retorno.setNivelUrgencia(ocorrencia.getNivelUrgencia());
            }            
          
            retorno.setOcorrenciaExtraVigente(ocorrencia != null && ocorrencia.getOcorrenciaExtra());            
            
            retorno.setCodUltimaOcorrencia(codigoUltimaOcorrencia);

            // Stays true when there is no principal requerente or sigilo is off. It is later
            // passed on to control what the stages show.
            Boolean podeVisualizarDadosRequerente = true;
            if( requerentePrincipalTeste != null &&
            		requerentePrincipalTeste.getSigilo()) {
            	
                podeVisualizarDadosRequerente = validaSigiloDadosRequerente(ocorrenciasProcesso, ocorrencia, requerentePrincipalTeste.getCpfCnpj(), pessoa, papelUsuario);
                if(!podeVisualizarDadosRequerente) {
	                retorno.setSigiloRequerente(Boolean.TRUE);
	                esMensagens.adicionarNovoAviso("Solicitado sigilo do requerente");
                }else {
	                retorno.setSigiloRequerente(Boolean.FALSE);	   
                }
            }
            
            // Looks up the decree by the process's own client, which can differ from
            // idClienteProcesso for processes that move between entities.
            ArtigoDecretoAssinaturaModel decretoVigente = new ArtigoDecretoAssinaturaDAO(conexao).buscarArtigoDecretoAssinaturaVigente(processo.getIdCliente());
            retorno.setArtigoDecretoVigente(decretoVigente != null);
            
            verificaApensamentoProcesso(processo, retorno, idClienteProcesso, processoDAO, esMensagens);
            // Receives the list of occurrences; carregarTempoPercorridoProcesso reassigns only its
            // local parameter with the sorted result.
            String tempoPercorrido = carregarTempoPercorridoProcesso(ocorrenciasProcesso, idProcesso, idClienteParametro);
            retorno.setTempoProcesso(tempoPercorrido);
            
            // The sum of every stage's tempoMaximo is added as days to the creation date. Stages
            // of 5, 10 and 2 give a forecast 17 days after creation.
            int tempoMaximoEtapas = processo.getTipoProcesso().getEtapas().stream().mapToInt(e -> e.getTempoMaximo()).sum();            
            Timestamp dataFinalPrevisao = new Timestamp(TrataData.adicionarDiasToDate(processo.getDataCriacao(), tempoMaximoEtapas).getTime());
            retorno.setDataFinal(dataFinalPrevisao);
            
            ParametroModel parametro = parametroDAO.buscarParametroPorIdCliente(idClienteParametro);
            
            List<EtapaProcessoVO> etapasVo = carregarEtapasProcesso(ocorrenciasProcesso, ocorrencia, processo, requerentePrincipalTeste, processoDAO,
                    											    idCliente, parametro.getPermiteSigiloParcial(), pessoa, papelUsuario, podeVisualizarDadosRequerente, esMensagens, acessoExterno);
            List<ProcessoRequerenteModel> requerentesAdicionaisProcesso = requerentesProcesso;
            // Removes the principal requerente by equals, so it is left out of the additional
            // requerentes.
            requerentesAdicionaisProcesso.remove(requerentePrincipalTeste);
            List<RequerenteVO> requerentesAdicionaisVO = carregarRequerentesAdicionais(requerentesAdicionaisProcesso);
            
            // Stages that share the same fase are counted once. Fases A, A and B give a total of
            // 2.
            Set<String> fases = processo.getTipoProcesso().getEtapas().stream().map(EtapaProcessoModel::getFase).collect(Collectors.toSet());
            retorno.setTotalFases(fases.size());
            retorno.setAceiteEletronicoObrigatorio(parametro.getAceiteEletronico());
            retorno.setPermiteSigiloParcial(parametro.getPermiteSigiloParcial());
            
            //Quando há local de requisição, o nome do requerente passa a ser o nome do local
            if(processo.getLocalRequisicao() != null) {
                LocalTramitacaoModel local = processo.getLocalRequisicao();
                retorno.setNomeRequerente(local.getNome());
            }
            
            formulario.setEtapas(etapasVo);
            formulario.setRequerentesAdicionais(requerentesAdicionaisVO);
            formulario.setRetorno(retorno);
            formulario.setEsMensagens(esMensagens);
            
            // Only the creator and updater of the first occurrence of the first stage, and that
            // stage's sender, are masked.
            if(formulario.getRetorno().getTipoCaracteristica().equals("ANONIMO") && !formulario.getEtapas().isEmpty() && !formulario.getEtapas().get(0).getOcorrencias().isEmpty()) {
            	formulario.getEtapas().get(0).getOcorrencias().get(0).setNomeUsuarioCriador("Anônimo");
            	formulario.getEtapas().get(0).getOcorrencias().get(0).setNomeUsuarioAtualizador("Anônimo");
                formulario.getEtapas().get(0).setNomeDe("Anônimo");
                
            }
            
            // Left unset on the integration path, where no role is resolved.
            if (papelUsuario != null) {
                formulario.setNivelDeAutoridadePapel(papelUsuario);
            }
            
            if(pessoa != null && pessoa.getSupervisor() != null) {
            	formulario.setSupervisor(SimNao.S.equals(pessoa.getSupervisor()));
            }
        }
        
        return formulario;
    }

    public List<ProcessoModel> listarProcessos() {
		List<ProcessoModel> processos = new ArrayList<>();
		try (Conexao conexao = new Conexao(sessaoJwt)) {
			ProcessoDAO processoDao = new ProcessoDAO(conexao);
			processos = processoDao.listarProcessos(null);
		}
		return processos;
	}

	/**
     * O presente método verifica se este processo é apensado à um processo principal.
     * Caso seja o mesmo, é montada uma mensagem pro usuário e setado o
     * número do processo principal no retorno. 
     * 
     * Também verifica se este processo possui processos apensados.
     * Caso possua, o retorno é marcado como processo principal.
     */
    private void verificaApensamentoProcesso(ProcessoModel processo, br.com.seltebex.tramitacaoprocesso.controller.processo.consulta.ConsultaProcessoVO retorno, UUID idClienteProcesso, ProcessoDAO processoDAO,  EsMensagens esMensagens) {
        if(processo.getIdProcessoPrincipal() != null) {
            ProcessoModel processoPrincipal = processoDAO.buscarProcessoPorIdProcesso(processo.getIdProcessoPrincipal());
            // Shows the main process as codigo/exercicio.
            retorno.setDadosProcessoPrincipal(processoPrincipal.getCodigo()+"/"+processoPrincipal.getExercicio());
            esMensagens.adicionarNovoAviso("Processo apensado ao processo número "+processoPrincipal.getCodigo()+"/"+processoPrincipal.getExercicio()+".");
        }
        
        // Apensados are looked up within idClienteProcesso only.
        List<ProcessoModel> apensamentos = processoDAO.listarProcessoApensadoPorIdClienteEIdProcessoPrincipal(idClienteProcesso, processo.getIdProcesso());
        // A process with at least one apensado process is marked as main and points to its own id.
        if(apensamentos != null && apensamentos.size() > 0) {
            retorno.setPrincipal(SimNao.S);
            retorno.setIdProcessoPrincipal(processo.getIdProcesso());
        }
    }
    
    private String carregarTempoPercorridoProcesso(List<ProcessoOcorrenciaModel> ocorrencias, UUID idProcesso, UUID idClienteParametro) {
        DuracaoControlador duracao = new DuracaoControlador();
        // Sorting by codigo first makes the loop below walk the occurrences in codigo order.
        ocorrencias = Ordenador.ordenarAsc(ocorrencias, "codigo");
        // When two occurrences share a codigo, the map keeps the first one in sorted order and
        // drops the later one.
        Map<Integer, ProcessoOcorrenciaModel> ocorrenciaMap = ocorrencias.stream()
                .collect(Collectors.toMap(ProcessoOcorrenciaModel::getCodigo, Function.identity(), (existente, substituta) -> existente));
        LocalDateTime dataHoraHoje = LocalDateTime.now();
        long minutosPercorridos = 0;
        
        for (ProcessoOcorrenciaModel o : ocorrencias) {
            // AGUARDANDO occurrences add no time of their own, but they still end the interval of
            // the occurrence before them.
            if (!o.getSituacao().equals(SituacaoProcesso.AGUARDANDO)) {
                // The next occurrence is looked up by codigo + 1, not by list position. With
                // codigos 1, 2 and 4, occurrence 2 finds no successor and is measured up to now.
                ProcessoOcorrenciaModel proximaOcorrencia = ocorrenciaMap.get(o.getCodigo() + 1);

                LocalDateTime dataHoraCriacaoOcorrenciaAtual = o.getDataCriacao().toLocalDateTime();
                if (proximaOcorrencia != null) {
                    LocalDateTime dataHoraCriacaoOcorrenciaProxima = proximaOcorrencia.getDataCriacao().toLocalDateTime();
                    // Only business-day time is counted, by the rules configured for
                    // idClienteParametro.
                    Duration duracaoPercorrida = duracao.getHorasMinutosPercorridosDiasUteis(dataHoraCriacaoOcorrenciaAtual, dataHoraCriacaoOcorrenciaProxima,  idClienteParametro);
                    minutosPercorridos += duracaoPercorrida.toMinutes();
                } else {
                	Duration duracaoPercorrida = duracao.getHorasMinutosPercorridosDiasUteis(dataHoraCriacaoOcorrenciaAtual, dataHoraHoje,  idClienteParametro);
                    minutosPercorridos += duracaoPercorrida.toMinutes();
                }
            }
        }
        
        Duration duracaoPercorrida = Duration.ofMinutes(minutosPercorridos);
        // Hours are not wrapped into days. For example, 1565 minutes gives "26h05", and totals of
        // 100 hours or more print three hour digits.
        String tempoPercorridoFormatado = String.format("%02dh%02d", duracaoPercorrida.toHours(), duracaoPercorrida.toMinutesPart());
        return tempoPercorridoFormatado;
    }
    
    private String nomeEntidadeDoLocalTramitacao(UUID idCliente) {
    	
		String nomeEntidade = null;
		//Extrai a id do cliente
		String idNoSca = new ContaControlador().buscarIdClienteNoScaPorIdCliente(idCliente);
		
		//Caso o id no SCA seja "0", retorna string vazia
		if(idNoSca.equals("0")) return "";
		
		//Recupera o cliente através da id
		String cliente = new ContaControlador().obterCliente(idNoSca, null);
		
		//Transforma a string em um JSON
		if(cliente != null && !cliente.isEmpty()) {
			JsonObject jsonCliente = new Gson().fromJson(cliente, JsonObject.class);
		
			//Extrai o nome da entidade do parâmetro nome
			nomeEntidade = jsonCliente.get("nome").getAsString();
			return nomeEntidade;		
		}	
		return "";
	}
    

}
